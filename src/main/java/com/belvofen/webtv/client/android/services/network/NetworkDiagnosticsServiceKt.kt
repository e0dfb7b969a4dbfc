@file:JvmName("NetworkDiagnosticsServiceKt")

package com.belvofen.webtv.client.android.services.network

/**
 * Extensions for easiest working with [NetworkDiagnosticsService.NetworkStatus]
 */

//AND
infix fun NetworkDiagnosticsService.NetworkStatus.and(x: NetworkDiagnosticsService.NetworkStatus) = this.value.and(x.value)
infix fun NetworkDiagnosticsService.NetworkStatus.and(x: Int) = this.value.and(x)
infix fun Int.and(x: NetworkDiagnosticsService.NetworkStatus) = this.and(x.value)

//OR
infix fun NetworkDiagnosticsService.NetworkStatus.or(x: NetworkDiagnosticsService.NetworkStatus) = this.value.or(x.value)
/**
 * Mixed enum and Int overloads let an Int status be chained, as in status.or(X).or(Y).
 */
infix fun NetworkDiagnosticsService.NetworkStatus.or(x: Int) = this.value or x
infix fun Int.or(x: NetworkDiagnosticsService.NetworkStatus) = this or x.value

//XOR
infix fun NetworkDiagnosticsService.NetworkStatus.xor(x: NetworkDiagnosticsService.NetworkStatus) = this.value xor (x.value)
infix fun NetworkDiagnosticsService.NetworkStatus.xor(x: Int) = this.value.xor(x)
infix fun Int.xor(x: NetworkDiagnosticsService.NetworkStatus) = this.xor(x.value)

//WITH
infix fun NetworkDiagnosticsService.NetworkStatus.with(x: NetworkDiagnosticsService.NetworkStatus) = this.value or (x.value)
/**
 * Gives the same result as or.
 */
infix fun NetworkDiagnosticsService.NetworkStatus.with(x: Int) = this.value or x
infix fun Int.with(x: NetworkDiagnosticsService.NetworkStatus) = this.or(x.value)

//TEST
infix fun NetworkDiagnosticsService.NetworkStatus.test(x: NetworkDiagnosticsService.NetworkStatus) = (this.value and x.value) == this.value
/**
 * True when every bit of this value is set in x. For zero-valued entries such as
 * NO_ACTIVE_NETWORK_DEVICES it is always true.
 */
infix fun NetworkDiagnosticsService.NetworkStatus.test(x: Int) = (this.value and x) == this.value
