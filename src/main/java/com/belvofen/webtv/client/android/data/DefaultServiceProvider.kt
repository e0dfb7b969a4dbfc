/*
 * Supplies a fixed ServiceProvider in which every getter returns a constant and every setter
 * discards its argument. Because the setters are empty, nothing written through the
 * ServiceProvider API changes what is read back. The address is a new anonymous Address whose own
 * setters also do nothing. Domains, logos and options come back as empty sets.
 */
package com.belvofen.webtv.client.android.data

import com.belvofen.webtv.client.api.entities.common.Address
import com.belvofen.webtv.client.api.entities.common.Option
import com.belvofen.webtv.client.api.entities.common.Picture
import com.belvofen.webtv.client.api.entities.productsservices.serviceprovider.ServiceProvider
import com.belvofen.webtv.client.api.entities.productsservices.serviceprovider.ServiceProviderStatus

class DefaultServiceProvider : ServiceProvider() {

    override fun getId(): String? {
        return "zaaptv"
    }

    /**
     * The value is ignored, so getId keeps returning the same constant and a set-then-get round
     * trip does not hold; the other setters in this class behave the same way.
     */
    override fun setId(id: String?) {}

    override fun getTitle(): String {
        return "Northwind Media Ltd"
    }

    override fun setTitle(title: String) {}

    override fun getStatus(): ServiceProviderStatus {
        return ServiceProviderStatus.ACTIVE
    }

    override fun setStatus(status: ServiceProviderStatus) {}

    override fun getShortName(): String? {
        return "NorthwindTV™"
    }

    override fun setShortName(shortName: String?) {}

    override fun getDescription(): String? {
        return "Northwind Media Ltd is a License IPTV provider from Switzerland"
    }

    override fun setDescription(description: String?) {}

    override fun getAddress(): Address? {
        // An object expression is evaluated on each call, so every getAddress call builds a new
        // Address instance; comparing two results by reference will not match.
        return object : Address() {
            override fun getAddress(): String {
                return "Rue de l'Exemple 12"
            }

            override fun setAddress(address: String) {}

            /**
             * Address2, state and country are returned as empty strings rather than null, so
             * callers that only check for null will treat them as present.
             */
            override fun getAddress2(): String {
                return ""
            }

            override fun setAddress2(address2: String) {}

            override fun getCity(): String {
                return "Lausanne"
            }

            override fun setCity(city: String) {}

            override fun getState(): String {
                return ""
            }

            override fun setState(state: String) {}

            override fun getZip(): String {
                return "1003"
            }

            override fun setZip(zip: String) {}

            override fun getCountry(): String {
                return ""
            }

            override fun setCountry(country: String) {}
        }
    }

    override fun setAddress(address: Address?) {}

    override fun getWww(): String? {
        return "www.northwind-media.example"
    }

    override fun setWww(www: String?) {}

    override fun getEmail(): String? {
        return "info@northwind-media.example"
    }

    override fun setEmail(email: String?) {}

    override fun getSupportEmail(): String? {
        return "support@northwind-media.example"
    }

    override fun setSupportEmail(supportEmail: String?) {}

    override fun getPartnerEmail(): String? {
        return "sales@northwind-media.example"
    }

    override fun setPartnerEmail(partnerEmail: String?) {}

    override fun getContentEmail(): String? {
        return "info@northwind-media.example"
    }

    override fun setContentEmail(contentEmail: String?) {}

    /**
     * A new empty HashSet is created per call; anything a caller adds to it is lost and does not
     * show up in later calls or in the other set getters.
     */
    override fun getDomains(): Set<String> {
        return HashSet()
    }

    override fun setDomains(domains: Set<String>) {}

    override fun getLogos(): Set<Picture> {
        return HashSet()
    }

    override fun setLogos(logos: Set<Picture>) {}

    override fun getOptions(): Set<Option> {
        return HashSet()
    }

    override fun setOptions(options: Set<Option>) {}

}
