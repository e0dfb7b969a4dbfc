/*
 * Channel subclass with no state of its own. The type alone marks a channel as live TV.
 */
package com.belvofen.webtv.client.api.entities.contentitem.channel.tv;

import com.belvofen.webtv.client.api.entities.contentitem.channel.Channel;

import java.io.Serializable;

/**
 * A live TV channel. Everything it holds comes from Channel; it travels in Intents, so it must stay
 * Serializable (its sources, whose tracks are not, are left out of catalog lists).
 */
public class TvChannel extends Channel implements Serializable
{
    public TvChannel()
    {

    }
}
