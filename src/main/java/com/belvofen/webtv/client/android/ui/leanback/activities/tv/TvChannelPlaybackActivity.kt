/*
 * Plays one TV channel's stream full-screen, with a channel-info header on top and a leanback rows
 * footer below that holds other channels and actions. onCreate builds the ExoPlayer, fills the
 * adapter from intent extras and subscribes to network status; every AVAILABLE emission calls
 * switchToChannel, which updates the header at once and then loads and plays the stream, either
 * immediately or after a delay. Key presses and clicks zap through the adapter's iterator, open
 * the footer or reach leanback navigation. Each key press also restarts an inactivity timer that
 * ends in a countdown dialog and finish(). All delayed work runs through one main-looper handler,
 * and onDestroy removes the pending runnables and disposes the subscriptions.
 */
package com.belvofen.webtv.client.android.ui.leanback.activities.tv

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.leanback.app.RowsFragment
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvofen.webtv.client.android.R
import com.belvofen.webtv.client.android.data.Constants
import com.belvofen.webtv.client.android.data.Preferences
import com.belvofen.webtv.client.android.data.ReportingService
import com.belvofen.webtv.client.android.data.TvRepository
import com.belvofen.webtv.client.android.data.UserContent
import com.belvofen.webtv.client.android.services.network.NetworkDiagnosticsService
import com.belvofen.webtv.client.android.services.network.test
import com.belvofen.webtv.client.android.ui.leanback.activities.BaseActivity
import com.belvofen.webtv.client.android.ui.leanback.activities.SearchActivity
import com.belvofen.webtv.client.android.ui.leanback.presenters.PlaybackActionPresenter
import com.belvofen.webtv.client.android.ui.leanback.services.UpdaterService
import com.belvofen.webtv.client.android.ui.leanback.util.tv.TvPlaybackAdapter
import com.belvofen.webtv.client.android.ui.leanback.widgets.ExoVideoView
import com.belvofen.webtv.client.android.ui.util.ActivityUtil
import com.belvofen.webtv.client.android.ui.util.CustomLoadControl
import com.belvofen.webtv.client.android.ui.util.setImageURI
import com.belvofen.webtv.client.android.ui.util.toast
import com.belvofen.webtv.client.android.util.async
import com.belvofen.webtv.client.android.util.findMessage
import com.belvofen.webtv.client.android.util.timeShift
import com.belvofen.webtv.client.api.entities.contentitem.MediaStream
import com.belvofen.webtv.client.api.entities.contentitem.channel.tv.TvChannel
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.jarvanmo.exoplayerview.ui.SimpleMediaSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.net.HttpURLConnection

class TvChannelPlaybackActivity : BaseActivity(), Player.EventListener, OnItemViewClickedListener {
	private val handler = Handler(Looper.getMainLooper())
	private var channelFavoriteSubscription: Disposable? = null
	/**
	 * Pending runnable that loads the stream for the channel shown in the header; it is set back
	 * to null after an immediate run, and inside the runnable after it starts a stream load.
	 */
	var switchToChannelAction: Runnable? = null
	private val hideHeaderAction = Runnable { hideHeader(false) }
	private val hideFooterAction = Runnable { hideFooter(false) }
	/**
	 * These flags make the show and hide methods animate only on a real change. The footer flag
	 * starts true and becomes false only once hideFooterInstantly has run after layout.
	 */
	private var isHeaderVisible = true
	private var isFooterVisible = true
	private val disposables = CompositeDisposable()
	/**
	 * False while a delayed zap is posted, so further zap keys return false until zapAction runs.
	 */
	private var canZap = true
	private var zapAction: Runnable? = null
	
	private val globalPreferences: Preferences
		get() = Preferences.get(this)
	private val channelPreferences: Preferences.ChannelPreferences
		get() = globalPreferences.getChannelPreferences(channel.id)
	
	private val finishAction = Runnable { finish() }
	
	override val shouldCloseWhenConnectionRestored = false
	private var connectionStatusDisposable: Disposable? = null
	
	/**
	 * Kept in the intent extras; the setter also pushes the new title to the adapter.
	 */
	private var extraTitle: String?
		inline get() = intent.getStringExtra("extraTitle")
		inline set(value) {
			intent.putExtra("extraTitle", value)
			adapter.setCurrentTitle(value)
		}
	
	private val adapter: TvPlaybackAdapter by lazy {
		TvPlaybackAdapter(this, rowsFragment)
	}
	
	private val userContent: UserContent
		get() = UserContent.get(this)
	
	/**
	 * Deserialized from the intent on every read. switchToChannel writes here, so this always
	 * holds the channel shown in the header, which may not be the one playing.
	 */
	private var channel: TvChannel
		get() = intent.getSerializableExtra("channel") as TvChannel
		set(value) {
			intent.putExtra("channel", value)
		}
	
	private val videoView by lazy { findViewById<ExoVideoView>(R.id.videoView) }
	private val channelLogo by lazy { findViewById<ImageView>(R.id.channelLogo) }
	private val favorite by lazy { findViewById<View>(R.id.favorite) }
	private val channelNumber by lazy { findViewById<TextView>(R.id.channelNumber) }
	private val channelName by lazy { findViewById<TextView>(R.id.channelName) }
	private val timeShift by lazy { findViewById<TextView>(R.id.timeShift) }
	private val channelCategory by lazy { findViewById<TextView>(R.id.channelCategory) }
	private val headerContainer by lazy { findViewById<View>(R.id.headerContainer) }
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_tv_channel_playback)
		loadBackground(Color.BLACK)
		ViewCompat.setTransitionName(channelLogo, "tv_channel_transition")
		UpdaterService.canShowAlert = false
		rowsFragment.onItemViewClickedListener = this
		videoView.initSelfPlayer()
		videoView.player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), DefaultTrackSelector(), CustomLoadControl())
		videoView.player.addListener(this)
		// The footer starts off-screen and the header starts visible with auto-hide.
		hideFooterInstantly()
		rowsFragment.adapter = adapter
		showHeader(true)
		
		favorite.visibility = if (TvRepository.isFavorite(this, channel.id)) View.VISIBLE else View.GONE
		
		adapter.setCurrentTitle(extraTitle)
		adapter.setExtraItems(intent.getSerializableExtra("extraChannels") as Array<TvChannel>)
		adapter.setChannel(channel)
		
		// Clearing prevChannel makes the switch reload the stream even for the same channel. This
		// is how playback recovers after onPlayerError stops it.
		connectionStatusDisposable = NetworkDiagnosticsService.networkStatus.subscribe {
			if (NetworkDiagnosticsService.NetworkStatus.AVAILABLE.test(it)) {
				prevChannel = null
				switchToChannel(channel, false)
				hideProgress()
			} else {
				showProgress()
			}
		}
	}
	
	/**
	 * A 404, 403 or 401 response ends playback through a non-cancelable dialog whose OK closes the
	 * activity. Any other error pauses the player, shows progress and starts diagnostics; the
	 * network subscription in onCreate restarts the channel later.
	 */
	override fun onPlayerError(error: ExoPlaybackException) {
		val invalidResponseException = error.cause as? HttpDataSource.InvalidResponseCodeException
		if (invalidResponseException != null && arrayOf(HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_UNAUTHORIZED).contains(invalidResponseException.responseCode)) {
			AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(R.string.this_video_is_unavailable)
					.setPositiveButton(R.string.ok) { _, _ -> finish() }
					.show()
		} else {
			videoView.player.playWhenReady = false
			showProgress()
			NetworkDiagnosticsService.start(this)
			toast(error.findMessage())
		}
	}
	
	override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
		when (playbackState) {
			// Once playback is ready, the header auto-hides only if the footer is closed, and the
			// inactivity countdown restarts.
			Player.STATE_READY -> {
				hideProgress()
				if (!isFooterVisible) {
					hideHeader(true)
				}
				handler.removeCallbacks(inactiveAction)
				handler.postDelayed(inactiveAction, Constants.INACTIVITY_TIMEOUT)
			}
		}
	}
	
	/**
	 * Only the "channel" extra is read; the activity's own intent is not replaced, because the
	 * channel setter writes the value into it.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		val newChannel = intent?.getSerializableExtra("channel") as? TvChannel
		if (newChannel != null) {
			switchToChannel(newChannel, false)
			showHeader(true)
		}
	}
	
	/**
	 * False from the moment the header changes until the stream load is committed. While false, OK
	 * or a click commits the switch at once instead of opening the footer.
	 */
	var channelIsSwitched = false
	
	/**
	 * Last channel whose stream load was started. It is used to skip reloads, to pick the header
	 * gradient and to step back in onBackPressed.
	 */
	var prevChannel: TvChannel? = null
	
	/**
	 * Works in two phases: the header and its subscriptions update now, and the stream load runs
	 * in a runnable. With delayed true, each new call removes the posted runnable first, so rapid
	 * zapping loads only the last channel.
	 */
	private fun switchToChannel(chan: TvChannel, delayed: Boolean) {
		channel = chan
		ReportingService.getInstance(this).logView(chan)
		channelIsSwitched = false
		channelNumber.text = "${chan.number}"
		channelName.text = chan.title
		// The highlighted gradient marks a header that previews a channel other than the one
		// playing.
		headerContainer.setBackgroundResource(if (prevChannel?.id != chan.id) R.drawable.tv_channel_header_gradient_selected else R.drawable.tv_channel_header_gradient_normal)
		channelLogo.setImageURI(chan.logos.firstOrNull()?.path, R.drawable.ic_tv_card_placeholder)
		
		favorite.visibility = if (TvRepository.isFavorite(this, channel.id)) View.VISIBLE else View.GONE
		
		timeShift.visibility = if (chan.offset > 0) View.VISIBLE else View.GONE
		timeShift.text = channel.timeShift
		
		// Cancels the category lookup of the previous channel so a late result cannot overwrite
		// this one.
		channelCategory.async.cancelAll()
		channelFavoriteSubscription?.dispose()
		channelFavoriteSubscription = userContent.favoriteChannels.subscribe {
			favorite.visibility = if (it.firstOrNull { it.id == chan.id } != null) View.VISIBLE else View.GONE
		}
		
		if (chan.categories.isNotEmpty()) {
			channelCategory.async {
				channelCategory.text = await { TvRepository.getCategory(chan.categories.first()).title }
				channelCategory.visibility = View.VISIBLE
			}.onError { toast(it.findMessage()) }
		} else {
			// INVISIBLE rather than GONE, so the view still takes its layout space.
			channelCategory.visibility = View.INVISIBLE
		}
		
		switchToChannelAction?.let(handler::removeCallbacks)
		switchToChannelAction = Runnable {
			userContent.addChannelToRecent(chan.id)
			userContent.stopChannelTracking()
			userContent.startChannelTracking(chan.id)
			adapter.setChannel(chan)
			headerContainer.setBackgroundResource(R.drawable.tv_channel_header_gradient_normal)
			// Skips the network fetch when this channel is already playing, as after a back press
			// to prevChannel.
			if (chan.id != prevChannel?.id) {
				prevChannel = chan
				async {
					showProgress()
					val stream = await { TvRepository.getChannelSource(chan.id) }
					initSettings(stream)
					val url = stream.urls.firstOrNull()
					if (url == null) {
						toast(R.string.channel_unavailable)
						videoView.stop()
					} else {
						videoView.play(SimpleMediaSource(url), true)
					}
					channelIsSwitched = true
				}.onError { toast(it.findMessage()) }.finally { hideProgress() }
				switchToChannelAction = null
			}
		}
		if (delayed) {
			// The delay is the first value emitted by the preferences stream, read by blocking.
			handler.postDelayed(switchToChannelAction, globalPreferences.channelSwitchingTimeout.blockingFirst())
		} else {
			// The immediate path marks the switch committed right away, before the async stream
			// load finishes.
			switchToChannelAction?.run()
			switchToChannelAction = null
			channelIsSwitched = true
		}
	}
	
	/**
	 * Clears the subscriptions made for the previous stream. Channel ratio changes always apply,
	 * while global changes apply only when the channel ratio is 0.
	 */
	private fun initSettings(stream: MediaStream) {
		disposables.clear()
		disposables.add(channelPreferences.aspectRatio.subscribe { updateAspectRatio(stream, it) })
		disposables.add(globalPreferences.aspectRatio.subscribe { if (channelPreferences.aspectRatio.blockingFirst() == 0f) updateAspectRatio(stream, it) })
	}
	
	/**
	 * Example with stream ratio 1.78: a value of -1 gives 1.78; a value of 0 with a global 1.33
	 * gives 1.33; a value of 0 with a global -1 gives 1.78; a value of 2.0 gives 2.0.
	 */
	private fun updateAspectRatio(stream: MediaStream, value: Float) {
		var newValue = globalPreferences.aspectRatio.blockingFirst()
		
		if (value < 0) {
			newValue = stream.screenRatio.toFloat()
		} else {
			if (value == 0f) {
				if (newValue < 0f) {
					newValue = stream.screenRatio.toFloat()
				}
			} else {
				newValue = value
			}
		}
		
		videoView.aspectRatio = newValue
	}
	
	override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
		// With the footer hidden, a click acts like the OK key: it commits a pending switch, or
		// opens the footer and header without auto-hide.
		if (!isFooterVisible) {
			if (!channelIsSwitched) {
				switchToChannel(channel, false)
			} else {
				showFooter(false)
				showHeader(false)
			}
		} else {
			when (item) {
			
				is TvChannel -> {
					// The title comes from the clicked row's header, and may be null.
					extraTitle = row?.headerItem?.name
					switchToChannel(item, false)
				}
				
				is PlaybackActionPresenter.Item -> {
					when (item.id) {
						TvPlaybackAdapter.ACTION_FAVORITES -> {
							val reportingService = ReportingService.getInstance(this)
							// The toggle returns the new favorite state, which is then logged.
							val isFavorite = userContent.toggleFavoriteChannel(channel.id)
							reportingService.logFavorite(channel, isFavorite)
						}
						TvPlaybackAdapter.ACTION_SETTINGS -> {
							ChannelPreferencesActivity.start(this, channel.id)
						}
						TvPlaybackAdapter.ACTION_SEARCH -> {
							SearchActivity.start(this, SearchActivity.MODE_TV)
						}
					}
				}
			}
		}
	}
	
	/**
	 * Cancels any pending hide before deciding whether to re-arm it. The slide-in runs only when
	 * hidden, and the adapter is invalidated once the animation ends.
	 */
	private fun showFooter(autoHide: Boolean) {
		handler.removeCallbacks(hideFooterAction)
		when (autoHide) {
			true -> handler.postDelayed(hideFooterAction, globalPreferences.hideUiTimeout.blockingFirst())
			false -> {}
		}
		if (!isFooterVisible) {
			isFooterVisible = true
			rowsFragment.view?.animate()?.translationY(0f)?.alpha(1f)?.setDuration(300)?.setListener(object : Animator.AnimatorListener {
				override fun onAnimationRepeat(animation: Animator?) {}
				override fun onAnimationCancel(animation: Animator?) {}
				override fun onAnimationStart(animation: Animator?) {}
				override fun onAnimationEnd(animation: Animator?) {
					adapter.invalidate()
				}
			})?.start()
		}
	}
	
	/**
	 * Same cancel-then-rearm pattern as showFooter, for the header.
	 */
	private fun showHeader(autoHide: Boolean) {
		handler.removeCallbacks(hideHeaderAction)
		when (autoHide) {
			true -> handler.postDelayed(hideHeaderAction, globalPreferences.hideUiTimeout.blockingFirst())
			false -> {}
		}
		if (!isHeaderVisible) {
			isHeaderVisible = true
			headerContainer.animate().translationY(0f).alpha(1f).setDuration(300).start()
		}
	}
	
	/**
	 * If the header previews a channel other than the one playing, back returns to the playing
	 * channel; prevChannel already matches, so no reload happens. Otherwise back hides the UI, and
	 * closes the activity only when both bars are already hidden.
	 */
	override fun onBackPressed() {
		val prev = prevChannel
		if (prev != null && prev.id != channel.id) {
			switchToChannel(prev, false)
			hideHeader(false)
			hideFooter(false)
		} else if (!isHeaderVisible && !isFooterVisible) {
			finish()
		} else {
			hideHeader(false)
			hideFooter(false)
		}
	}
	
	/**
	 * Looked up through the platform fragment manager on every access.
	 */
	private val rowsFragment
		inline get() = fragmentManager.findFragmentById(R.id.rowsFragmentContainer) as RowsFragment
	
	/**
	 * Returns true when handled. The thrown exception is just a route to false when zapping is
	 * blocked, and any other exception also yields false. A timeout of 0 switches at once and
	 * leaves zapping enabled. Otherwise the zapping delay chains with the switching delay inside
	 * switchToChannel.
	 */
	private fun zapNext() = try {
		if (!canZap) {
			throw RuntimeException()
		}
		showHeader(true)
		val timeout = Preferences.get(this).channelZappingTimeout.blockingFirst()
		zapAction?.let { handler.removeCallbacks(it) }
		zapAction = Runnable {
			adapter.iterator?.next()?.also {
				switchToChannel(it, true)
				canZap = true
			}
		}
		if (timeout == 0L) {
			zapAction?.run()
		} else {
			handler.postDelayed(zapAction, timeout)
			canZap = false
		}
		true
	} catch (e: Throwable) {
		false
	}
	
	/**
	 * Mirror of zapNext, stepping the adapter's iterator backwards.
	 */
	private fun zapPrevious() = try {
		if (!canZap) {
			throw RuntimeException()
		}
		showHeader(true)
		val timeout = Preferences.get(this).channelZappingTimeout.blockingFirst()
		zapAction?.let { handler.removeCallbacks(it) }
		zapAction = Runnable {
			adapter.iterator?.previous()?.also {
				switchToChannel(it, true)
				canZap = true
			}
		}
		if (timeout == 0L) {
			zapAction?.run()
		} else {
			handler.postDelayed(zapAction, timeout)
			canZap = false
		}
		true
	} catch (e: Throwable) {
		false
	}
	
	// Warns about inactivity and closes the player unless the user confirms within 10 seconds
	private val inactiveAction = object : Runnable {
		override fun run() {
			// The timer only refreshes the title each second; closing is done by finishAction,
			// which is posted separately with the same 10000 ms.
			val timer = object : CountDownTimer(10000, 1000) {
				override fun onFinish() {
				}
				
				override fun onTick(millisUntilFinished: Long) {
					// For example, 7400 ms left shows 7.
					warningDialog?.setTitle(getString(R.string.playback_will_be_stopped_in_placeholder_sec, millisUntilFinished / 1000))
				}
			}
			handler.removeCallbacks(finishAction)
			handler.postDelayed(finishAction, 10000)
			warningDialog?.dismiss()
			warningDialog = AlertDialog.Builder(this@TvChannelPlaybackActivity)
					.setTitle(getString(R.string.playback_will_be_stopped_in_placeholder_sec, 10))
					.setMessage(R.string.to_cancel_press_ok)
					.setPositiveButton(android.R.string.ok) { _, _ ->
						handler.removeCallbacks(finishAction)
						// OK cancels the pending finish and re-arms this same runnable for a full
						// inactivity period.
						handler.removeCallbacks(this)
						handler.postDelayed(this, Constants.INACTIVITY_TIMEOUT)
					}
					.setOnDismissListener { timer.cancel() }
					.setCancelable(false)
					.show()
			timer.start()
		}
	}
	private var warningDialog: AlertDialog? = null
	
	/**
	 * Every key press cancels a pending finish and restarts the inactivity timer. While the footer
	 * is open, only media and page keys zap; the other keys go to leanback navigation.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		handler.removeCallbacks(finishAction)
		handler.removeCallbacks(inactiveAction)
		handler.postDelayed(inactiveAction, Constants.INACTIVITY_TIMEOUT)
		val extendedControlKeys = setOf(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN)
		if (isFooterVisible && !extendedControlKeys.contains(keyCode)) {
			return super.onKeyDown(keyCode, event)
		}
		when (keyCode) {
			in arrayOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_NAVIGATE_NEXT) -> return zapNext()
			
			in arrayOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_NAVIGATE_PREVIOUS) -> return zapPrevious()
			
			KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
				if (!channelIsSwitched) {
					switchToChannel(channel, false)
				} else {
					showFooter(false)
					showHeader(false)
				}
				return true
			}
		}
		
		return super.onKeyDown(keyCode, event)
	}
	
	/**
	 * The view stays transparent until the posted block runs after layout, when its height is
	 * known. It is then moved down by that height and made opaque. If the view or its height is
	 * missing, the flag stays true.
	 */
	private fun hideFooterInstantly() {
		rowsFragment.view?.alpha = 0f
		rowsFragment.view?.post {
			rowsFragment.view?.translationY = (rowsFragment.view?.height?.toFloat() ?: return@post)
			rowsFragment.view?.alpha = 1f
			isFooterVisible = false
		}
	}
	
	/**
	 * With delayed true, this only schedules a hide; with false, it slides the footer down by its
	 * own height.
	 */
	private fun hideFooter(delayed: Boolean) {
		when (delayed) {
			true -> {
				handler.removeCallbacks(hideFooterAction)
				handler.postDelayed(hideFooterAction, globalPreferences.hideUiTimeout.blockingFirst())
			}
			
			false -> if (isFooterVisible) {
				isFooterVisible = false
				rowsFragment.view?.apply { animate().translationY((rowsFragment.view?.height?.toFloat() ?: return@apply)).alpha(0f).setDuration(300).start() }
			}
		}
	}
	
	/**
	 * With delayed true, this only schedules a hide; with false, it slides the header up by its
	 * own height.
	 */
	private fun hideHeader(delayed: Boolean) {
		when (delayed) {
			true -> {
				handler.removeCallbacks(hideHeaderAction)
				handler.postDelayed(hideHeaderAction, globalPreferences.hideUiTimeout.blockingFirst())
			}
			
			false -> if (isHeaderVisible) {
				isHeaderVisible = false
				headerContainer.animate().translationY(-headerContainer.height.toFloat()).alpha(0f).setDuration(300).start()
			}
		}
	}
	
	/**
	 * Releases the player, subscriptions and channel tracking, and removes the posted runnables so
	 * none of them fire after destruction.
	 */
	override fun onDestroy() {
		disposables.dispose()
		UpdaterService.canShowAlert = true
		channelFavoriteSubscription?.dispose()
		connectionStatusDisposable?.dispose()
		videoView.releaseSelfPlayer()
		adapter.finalize()
		userContent.stopChannelTracking()
		warningDialog?.dismiss()
		handler.removeCallbacks(inactiveAction)
		handler.removeCallbacks(finishAction)
		zapAction?.let(handler::removeCallbacks)
		switchToChannelAction?.let(handler::removeCallbacks)
		super.onDestroy()
	}
	
	/**
	 * The remaining player callbacks are left empty.
	 */
	override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
	
	}
	
	override fun onLoadingChanged(isLoading: Boolean) {
	
	}
	
	override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
	
	}
	
	override fun onPositionDiscontinuity() {
	
	}
	
	override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
	
	}
	
	override fun onRepeatModeChanged(repeatMode: Int) {
	
	}
	
	companion object {
		/**
		 * When no channels are given, the recommended channels are fetched first. The
		 * shared-element transition needs an Activity context and an item view; its view id is
		 * androidx.core.R.id.icon and its name matches the one set in onCreate. The title falls
		 * back to the most-watched string.
		 */
		fun start(context: Context, channel: TvChannel, extraTitle: String? = null, itemView: View? = null, extraChannels: List<TvChannel> = emptyList()) {
			async {
				val channels = if (extraChannels.isEmpty()) {
					await { TvRepository.getRecommendedChannels(context).blockingFirst() }
				} else {
					extraChannels
				}
				val options = if (context is Activity && itemView != null) {
					ActivityOptionsCompat.makeSceneTransitionAnimation(context, itemView.findViewById<View>(androidx.core.R.id.icon), "tv_channel_transition")
				} else {
					null
				}
				ActivityUtil.on(context, TvChannelPlaybackActivity::class)
						.setOptions(options?.toBundle())
						.putArgs("channel", channel)
						.putArgs("extraChannels", channels.toTypedArray())
						.putArgs("extraTitle", extraTitle ?: context.getString(R.string.most_watched))
						.start()
			}.onError { context.toast(it.findMessage()) }
		}
	}
}
