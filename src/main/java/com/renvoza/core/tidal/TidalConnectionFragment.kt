/*
 * Screen where the user connects or disconnects a TIDAL account through music source 12. Button
 * clicks go to a lazily built TidalPresenterImpl, which gets the source's connector and the host
 * activity. The presenter reports back through a TidalScreen that is attached in onStart and
 * detached in onStop. Activity results are forwarded to the presenter too.
 */
package com.renvoza.core.tidal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary
import com.renvoza.core.R
import com.renvoza.core.fragments.MusicSourceLibraryFragment
import com.ralvalor.sdk.android.multisource.tidal.TidalMusicSource

/**
 * Fragment which allows the user to login/logout to his TIDAL account.
 */
class TidalConnectionFragment : MusicSourceLibraryFragment() {

    /**
     * Built on first use (onStart, a click or onActivityResult). The cast throws
     * ClassCastException if source 12 is not a TidalMusicSource.
     */
    private val presenter: TidalPresenter by lazy { createPresenter() }

    /**
     * Built once and reused, so attachScreen and detachScreen always receive the same instance.
     */
    private val screen: TidalScreen by lazy { createScreen() }

    companion object {

        fun newInstance(): TidalConnectionFragment {
            val fragment = TidalConnectionFragment()

            // Puts source id 12 into the arguments, the same source that createPresenter looks up.
            val bundle = MusicSourceLibraryFragment.newBundleInstance(12)
            fragment.arguments = bundle

            return fragment
        }
    }

    // region Creator
    private fun createPresenter(): TidalPresenter {
        return TidalPresenterImpl(
                ((MultiSourceLibrary.getInstance().getSource(12) as TidalMusicSource).connector),
                object : TidalPresenterImpl.ActivityProvider {
                    // Read on each access, so it throws NullPointerException if the fragment has
                    // no activity at that moment.
                    override val activity: Activity
                        get() = this@TidalConnectionFragment.activity!!
                })
    }

    private fun createScreen(): TidalScreen {
        return object : TidalScreen {
            /**
             * Opens the TIDAL website in whatever app handles ACTION_VIEW for that URL;
             * startActivity throws ActivityNotFoundException if none does.
             */
            override fun onConnected() {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://tidal.com/")
                startActivity(intent)
            }

            override fun onDisconnected() {
                // Returns without a toast when the fragment is detached and has no context.
                val context = context ?: return

                Toast.makeText(context, R.string.B0, Toast.LENGTH_SHORT).show()
            }
        }
    }
    // endregion

    // region Overrides
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Using presenter here builds it if no click or onStart has done so yet.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.h0, container, false)

        initSourceId()
        initToolbar(view)

        view.findViewById<View>(R.id.m2).setOnClickListener {
            presenter.disconnect()
        }

        view.findViewById<View>(R.id.n2).setOnClickListener {
            presenter.connect()
        }

        return view
    }

    override fun onStart() {
        super.onStart()

        presenter.attachScreen(screen)
    }

    override fun onStop() {
        // Detaches before super.onStop, the reverse of onStart, where attaching follows
        // super.onStart.
        presenter.detachScreen(screen)

        super.onStop()
    }
    // endregion
}
