package com.belvofen.webtv.client.android.ui.util

import com.google.android.exoplayer2.LoadControl

/**
 * The load control handed to the live TV player. The LoadControl of the player in use declares no
 * members, so there is nothing to tune here.
 */
class CustomLoadControl : LoadControl
