/*
 * Shows a web page whose address comes from the "url_extra_key" intent extra, with a loading
 * spinner and a back button laid over it. initView sets up a WebViewClient that shows the spinner
 * and sends each link through loadUrl, and a WebChromeClient that hides the spinner once progress
 * reaches 100. The spinner's state is kept by loadingView's visibility together with loadingIv's
 * animation. Two JavaScript bridges let the page call into the activity, and one of them can close
 * the screen.
 */
package com.xj.cloud.ui

import android.app.AlertDialog
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.base.ext.gone
import com.xj.base.ext.visible
import com.xj.common.databinding.CommActivityWebBinding
import com.xj.common.utils.ButtonGroupUtil
import com.xj.common.utils.setOnClick
import com.xj.common.view.BlurButton

class ExchangeActivity : BaseVmActivity<BaseViewModel, CommActivityWebBinding>() {

    companion object {
    }
    /**
     * Buttons are keyed by position, and the back button is stored under 0.
     */
    var buttons= HashMap<Int, BlurButton>()
    /**
     * onDestroy removes every callback still pending on this handler.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var url: String? = ""
    override fun layoutId(): Int = com.xj.common.R.layout.comm_activity_web

    override fun initObserver() {

    }

    override fun setVariableId(): Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround(this)
        startLoadingAnimation()
        enableImmersionBar()
        addButtonViewGroup()
        addBackButton()
        mDataBind.webView.webViewClient = object : WebViewClient() {
            // A dialog must give the SslErrorHandler an answer: the positive button proceeds with
            // the load and the negative button cancels it.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                val builder = AlertDialog.Builder(this@ExchangeActivity)
                builder.setMessage("ssl证书验证失败")
                builder.setPositiveButton("继续") { dialog, _ -> handler?.proceed() }
                builder.setNegativeButton("取消") { dialog, _ -> handler?.cancel() }
                // Releasing the back key cancels the load, dismisses the dialog and consumes the
                // event, while other keys fall through to the default handling.
                builder.setOnKeyListener { dialog, keyCode, event ->
                    if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler?.cancel()
                        dialog.dismiss()
                        true
                    } else false
                }
                val dialog = builder.create()
                dialog.show()
            }

            // Returning true stops the WebView from handling the link itself, so the link loads in
            // this same view after the spinner restarts, and a null url loads an empty string.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                onPageLoadStarted()
                view?.loadUrl(url ?:"")
                return true
            }
        }
        mDataBind.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress values below 100 are ignored, so the spinner stays visible until the
                // page is complete.
                if (newProgress == 100) {
                    onPageLoadFinished()
                }
            }
        }
        mDataBind.webView.settings.javaScriptEnabled = true
        // The page reaches these bridges through the global names injectedObject and gamehub, and
        // it can only call them because JavaScript is enabled on the line above.
        mDataBind.webView.addJavascriptInterface(JsInterface(), "injectedObject")
        mDataBind.webView.addJavascriptInterface(ProductJsInterface(), "gamehub")
        url = intent.getStringExtra("url_extra_key")
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // The raw extra is replaced by its percent-decoded form only when it is non-blank, so
            // "a%20b" becomes "a b".
            val url = bundle.getString("url_extra_key")
            if (!url.isNullOrBlank()) {
                this.url = Uri.decode(url)
            }
        }
        // When url is null no load starts, and the spinner started earlier keeps turning.
        url?.let { mDataBind.webView.loadUrl(it) }
    }

    inner class JsInterface {

        /**
         * The page can call logoutCompleted, but calling it has no effect.
         */
        @JavascriptInterface
        fun logoutCompleted() {
        }
    }

    inner class ProductJsInterface {
        @JavascriptInterface
        fun closeDetail(closeDetail: Int) {
            // Only the value 1 closes the screen, and any other integer is ignored.
            if (closeDetail == 1) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }


    private fun onPageLoadStarted() {
        startLoadingAnimation()
    }

    private fun onPageLoadFinished() {
        stopLoadingAnimation()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun startLoadingAnimation() {
        // This guard keeps repeated navigations from stacking a second rotation on the spinner.
        if (mDataBind.loadingView.visibility == View.VISIBLE) return
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            // The spinner makes one full turn around its centre each second, at a steady speed and
            // without end.
            duration = 1000L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        mDataBind.loadingView.visible()
        mDataBind.loadingIv.startAnimation(rotateAnimation)
    }

    private fun stopLoadingAnimation() {
        // When no animation is attached, the method returns before hiding loadingView.
        val animation = mDataBind.loadingIv.animation ?: return
        animation.cancel()
        mDataBind.loadingIv.clearAnimation()
        mDataBind.loadingView.gone()
    }

    fun addBackButton() {
        // When there is no button layout, no back button is created.
        val viewGroupLayout = getViewGroupLayout() ?: return
        val backButton = ButtonGroupUtil.createBlurButton(
            this,
            viewGroupLayout,
            getString(com.xj.language.R.string.comm_back),
            com.xj.common.R.drawable.com_white_bg_btn_b,
            blurView = mDataBind.webView,
        ).also {
            viewGroupLayout.addView(it)
            it.setBlurEnable(false)
            it.setOnClick { onBackClicked(it) }
        }
        // mButtonClick_B is also set to close the screen, the same as a back-button click.
        mButtonClick_B = {
            finish()
        }
        buttons[0] = backButton
    }

}
