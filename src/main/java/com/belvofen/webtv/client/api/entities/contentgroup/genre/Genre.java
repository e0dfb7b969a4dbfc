/*
 * A content group for genres whose equality and hash code depend only on the id read through getId
 * from the parent class, so two genres with the same id count as one in sets and maps whatever
 * their other fields hold. Because equals demands the exact same runtime class, an instance of a
 * subclass never equals a plain Genre.
 */
package com.belvofen.webtv.client.api.entities.contentgroup.genre;

import com.belvofen.webtv.client.api.entities.contentgroup.ContentGroup;
import com.belvofen.webtv.client.api.entities.utils.Objects;

import java.io.Serializable;

public class Genre extends ContentGroup implements Serializable
{
    private static final long serialVersionUID = 4725809198137842549L;

    public Genre()
    {

    }


    @Override
    public boolean equals(Object other)
    {
        boolean result;

        if (this == other)
        {
            result = true;
        }
        else if (other != null)
        {
            if (getClass() == other.getClass())
            {
                Genre genre = (Genre) other;

                result = Objects.equals(getId(), genre.getId());
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }


    @Override
    public int hashCode()
    {
        return Objects.hashCode(getId());
    }


    @Override
    public String toString()
    {
        // Wraps the parent's text in a Genre label; for example, a parent string S gives Genre{S}.
        return String.format("Genre{%s}", super.toString());
    }
}
