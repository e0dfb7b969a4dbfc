/*
 * Extension helpers for the TV client, grouped by task. They turn objects into byte arrays and
 * back with Java serialization or an Android Parcel, format a channel's time offset, and offer
 * small list and collection helpers. They also route a promo to the screen it points at, pick a
 * title image, compute MD5 hex digests and pull a readable message out of an exception chain. The
 * functions share no state. Only handleNavigation runs asynchronously, awaiting repository lookups
 * before it starts an activity.
 */
package com.belvofen.webtv.client.android.util

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.ApiClient
import com.belvofen.webtv.client.android.data.ApiClientFactory.ApiException
import com.belvofen.webtv.client.android.data.MovieRepository
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.ui.leanback.activities.AccountInfoActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.PromoDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.tv.TvChannelPlaybackActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCatalogActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCategoriesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieCountriesActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieDetailsActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieGenresActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.vod.MovieLanguagesActivity
import com.belvofen.webtv.client.api.entities.common.Picture
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.belvofen.webtv.client.api.entities.contentitem.videotitle.VideoTitle
import com.belvofen.webtv.client.api.entities.promo.Promo
import com.belvofen.webtv.client.api.entities.promo.PromoType
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

/**
 * Java-serializes the receiver. The flush pushes the ObjectOutputStream's buffered bytes into bos
 * before they are copied out; without it the array could be cut short.
 */
fun <T : Serializable> T.toByteArray(): ByteArray {
    val bos = ByteArrayOutputStream()
    ObjectOutputStream(bos).apply {
        writeObject(this@toByteArray)
        flush()
    }
    val bytes = bos.toByteArray()
    bos.close()
    return bytes
}

/**
 * Reverses the Serializable toByteArray. It throws if the bytes are not a serialized object or
 * their class cannot be loaded, and the caller casts the result to its real type.
 */
fun ByteArray.toSerializable(): Serializable {
    val bis = ByteArrayInputStream(this)
    val input = ObjectInputStream(bis)
    val obj = input.readObject()
    input.close()
    return obj as Serializable
}

fun <T> ByteArray.toParcelable(creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    parcel.unmarshall(this, 0, size)

    // unmarshall leaves the read position at the end of the data, so without this rewind
    // createFromParcel would read nothing.
    parcel.setDataPosition(0)
    val result = creator.createFromParcel(parcel)
    parcel.recycle()
    return result
}

/**
 * Gives the marshalled Parcel bytes, with flags 0, that toParcelable turns back through the
 * matching creator.
 */
fun <T : Parcelable> T.toByteArray(): ByteArray {
    val parcel = Parcel.obtain()
    this.writeToParcel(parcel, 0)
    val bytes = parcel.marshall()
    parcel.recycle()
    return bytes
}

/**
 * Renders the offset in seconds as signed minutes in the UTC zone, so the local zone offset cannot
 * shift the minutes field. For example, -90 becomes 90000 ms with the "m:ss" pattern, giving
 * "-1:30", and 120 becomes "+2".
 */
val TvChannel.timeShift: String get() {
    val format = SimpleDateFormat((if (offset % 60 == 0) "m" else "m:ss"), Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    return (if (offset >= 0) "+" else "-") + format.format(
        abs(
            TimeUnit.SECONDS.toMillis(offset.toLong())
        )
    )
}


/**
 * The fallback is a lambda, so it is built only when the collection is really empty.
 */
fun <T, C : Collection<T>> C.ifEmpty(other: () -> C): C {
    return ifSizeIs(0, other)
}

fun <T, C : Collection<T>> C.ifSizeIs(size: Int, other: () -> C): C {
    return if (this.size == size) other() else this
}

/**
 * toIndex is clamped to size but fromIndex is not, so fromIndex must lie between 0 and the clamped
 * end. For example, a list of 3 with (0, 10) yields all 3 items.
 */
fun <T> List<T>.subListOrLess(fromIndex: Int, toIndex: Int): List<T> {
    return if (isEmpty() || toIndex == 0) emptyList() else
        subList(fromIndex, min(toIndex, size))
}

/**
 * Gives an endless iterator that wraps at both ends: hasNext and hasPrevious are always true, so a
 * loop on them never stops by itself. The first next() returns the item after index. For example,
 * with size 3 and index 0, next gives the items at 1, 2, 0, 1 and so on.
 */
fun <T> List<T>.cycleIterator(index: Int = 0): ListIterator<T> {
    return object : ListIterator<T> {

        private var position = index

        override fun hasNext() = true

        override fun hasPrevious() = true

        override fun next(): T {
            position = nextIndex()
            return this@cycleIterator[position]
        }

        /**
         * Only computes the wrapped index. next() is what stores it into position.
         */
        override fun nextIndex(): Int {
            val index = position + 1
            return if (index > this@cycleIterator.size - 1) 0 else index
        }

        override fun previous(): T {
            position = previousIndex()
            return this@cycleIterator[position]
        }

        /**
         * Stepping back from 0 wraps to the last index, size - 1.
         */
        override fun previousIndex(): Int {
            val index = position - 1
            return if (index < 0) this@cycleIterator.size - 1 else index
        }
    }
}


/**
 * Returns whatever the try yields: the value from async and onError, or the result of Log.d when
 * something throws before that. Errors inside the async block, including the
 * UnsupportedOperationException used for unhandled cases, are only logged through onError.
 */
fun Promo.handleNavigation(context: Context, view: View? = null, onSubscriptionAdded: () -> Unit): Any {
    return try {
        async {
            when (type) {
                PromoType.TV_CHANNEL -> {
                    val channel = await {
                        // The channel id is the last "/" segment of the "path" option. first
                        // throws NoSuchElementException when that option is missing.
                        TvRepository.getChannelById(options.first { it.id == "path" }.value.split("/").last())
                    }
                    TvChannelPlaybackActivity.start(context, channel)
                }
                PromoType.VOD_MOVIE -> {
                    val movie = await {
                        MovieRepository.getMovie(options.first { it.id == "path" }.value.split("/").last())
                    }
                    MovieDetailsActivity.start(context, movie)
                }
                PromoType.PROMO_DETAILS -> {
                    PromoDetailsActivity.start(context, this@handleNavigation, view)
                }
                PromoType.NAVIGATE -> {
                    // "query" segments look like "tv.<section>" or "vod.<section>", followed by the item id
                    val path = options.firstOrNull { it.id == "path" }?.value?.split("/")?.getOrNull(1)
                    val query = (options.firstOrNull { it.id == "query" }?.value?.split("/"))
                    // indexOfLast picks the last tv. or vod. segment. TV is tested first, so a
                    // query with both goes to the TV branch.
                    val tvIndex = query?.indexOfLast { it.contains("tv.") } ?: -1
                    val vodIndex = query?.indexOfLast { it.contains("vod.") } ?: -1
                    if (tvIndex >= 0) {
                        // For example, query "tv.genres/42" splits to ["tv.genres", "42"], so
                        // tvIndex is 0, the section is "genres" and the id is query[1], "42". A
                        // query missing the id segment throws IndexOutOfBoundsException, which
                        // onError logs.
                        when (query?.get(tvIndex)?.split(".")?.get(1)) {
                            "recent" -> {
                                TvCatalogActivity.start(context)
                            }
                            "categories" -> {
                                // Resolves the id against the repository's category list. first
                                // throws if nothing matches.
                                val category = await { TvRepository.categories.first { it.id == query[tvIndex + 1] } }
                                TvCatalogActivity.start(context, category = category)
                            }
                            "genres" -> {
                                val genre = await { TvRepository.genres.first { it.id == query[tvIndex + 1] } }
                                TvCatalogActivity.start(context, null, genre)
                            }
                            "languages" -> {
                                val language = await { TvRepository.languages.first { it.id == query[tvIndex + 1] } }
                                TvCatalogActivity.start(context, null, null, language)
                            }
                            "countries" -> {
                                val country = await { TvRepository.countries.first { it.id == query[tvIndex + 1] } }
                                TvCatalogActivity.start(context, null, null, null, country)
                            }
                            else -> {
                                throw UnsupportedOperationException()
                            }
                        }
                    } else if (vodIndex >= 0) {
                        // Unlike TV, the VOD sections pass the raw id to the activity and do not
                        // resolve it here.
                        when (query?.get(vodIndex)?.split(".")?.get(1)) {
                            "recent" -> {
                                MovieCatalogActivity.start(context)
                            }
                            "genres" -> {
                                MovieGenresActivity.start(context, query[vodIndex + 1])
                            }
                            "categories" -> {
                                MovieCategoriesActivity.start(context, query[vodIndex + 1])
                            }
                            "languages" -> {
                                MovieLanguagesActivity.start(context, query[vodIndex + 1])
                            }
                            "countries" -> {
                                MovieCountriesActivity.start(context, query[vodIndex + 1])
                            }
                            else -> {
                                throw UnsupportedOperationException()
                            }
                        }
                    } else {
                        // With no tv. or vod. segment, only the "activate" path is handled. It
                        // passes onSubscriptionAdded on to the account screen.
                        when (path) {
                            "activate" -> {
                                AccountInfoActivity.start(context, onSubscriptionAdded)
                            }
                            else -> {
                                throw UnsupportedOperationException()
                            }
                        }
                    }
                }
                else -> throw UnsupportedOperationException()
            }
        }.onError {
            Log.d("Promo", "Unsupported Promo $this", it)
        }
    } catch (t: Throwable) {
        Log.d("Promo", "Unsupported Promo $this", t)
    }
}

/**
 * Tries backgrounds, then screenshots, then posters, taking the first item of each. It returns
 * null only when all three are empty.
 */
fun VideoTitle.getPicture(): Picture? {
    return backgrounds.firstOrNull() ?: screenshots.firstOrNull() ?: posters.firstOrNull()
}

/**
 * Hex.encodeHex gives lowercase digits, so each digest is a 32-character lowercase string.
 */
fun String.getMd5() = String(Hex.encodeHex(DigestUtils.md5(this)))

/**
 * use closes the file stream even when hashing throws.
 */
fun File.getMd5() = String(Hex.encodeHex(FileInputStream(this).use { DigestUtils.md5(it) }))

fun ByteArray.getMd5() = String(Hex.encodeHex(DigestUtils.md5(this)))

/**
 * Prefers an ApiException's message, then this throwable's own message, then its cause's. The
 * recursive call on the cause always returns a String, using its own default fallback, so the
 * given fallback applies only when there is no cause.
 */
fun Throwable.findMessage(fallback: String = ApiClient.context.getString(R.string.error)): String {
    val apiException = getApiException()
    return apiException?.message ?: message ?: cause?.findMessage() ?: fallback
}

/**
 * Walks the cause chain and returns the first ApiException. It returns null once a throwable has
 * no cause.
 */
fun Throwable.getApiException(): ApiException? =
    if (this is ApiException) this else cause.let {
        if (it is ApiException) it else it?.getApiException()
    }
