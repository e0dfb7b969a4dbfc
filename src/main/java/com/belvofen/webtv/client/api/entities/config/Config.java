/*
 * Root device configuration that groups the API, UI, voucher, verification and content settings.
 * Every getter returns the stored object, or a new default instance when the field is null. That
 * default is not saved, so changes made to it are lost unless it is passed to the matching setter.
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration details.
 */
public class Config implements Serializable {

    private Api api;
    private Link verification;
    private Ui ui;
    private Voucher voucher;
    private Link content;

    @NotNull
    public Voucher getVoucher() {
        // A new Voucher is built on each call while the field is null, so two calls return
        // different objects.
        return (voucher != null) ? voucher : new Voucher();
    }

    public void setVoucher(@NotNull Voucher voucher) {
        this.voucher = voucher;
    }

    @NotNull
    public Ui getUi() {
        return (ui != null) ? ui : new Ui();
    }

    public void setUi(@NotNull Ui ui) {
        this.ui = ui;
    }

    @NotNull
    public Api getApi() {
        return (api != null) ? api : new Api();
    }

    public void setApi(@NotNull Api api) {
        this.api = api;
    }

    @NotNull
    public Link getVerification() {
        return (verification != null) ? verification : new Link("http://tvprovider.example/device");
    }

    public void setVerification(@NotNull Link verification) {
        this.verification = verification;
    }

    @NotNull
    public Link getContent() {
        return (content != null) ? content : new Link("http://webtv.cdn.tvprovider.example/content/images/");
    }

    public void setContent(@NotNull Link content) {
        this.content = content;
    }
}
