/*
 * Function object that maps a regex MatchResult to the text it matched.
 */
package com.veltetro.movingrtc.usb

private object MatchResultValue : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String {
        return it.value
    }
}
