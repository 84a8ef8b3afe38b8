/*
 * Presenter contract linking a Tidal connection to one attachable screen and to forwarded activity
 * results.
 */
package com.renvoza.core.tidal

import android.content.Intent

interface TidalPresenter {

    fun connect()

    fun disconnect()

    fun detachScreen(screen: TidalScreen)

    fun attachScreen(screen: TidalScreen)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
