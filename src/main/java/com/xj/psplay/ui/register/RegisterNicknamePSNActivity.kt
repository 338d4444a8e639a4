/*
 * Links a PlayStation account to a host for remote play, either from a typed nickname or from an
 * OAuth sign-in page shown in a WebView. initObserver reads the host and broadcast flag from the
 * intent, wires the buttons and loads the sign-in page, while initView asks the view model which
 * connection types the console supports and shows the matching panel. Both paths resolve an
 * encoded account id through the view model, then start PinCodeActivity with the same host JSON,
 * that id and the broadcast flag. One loading dialog covers each network call, and a
 * RegisterSuccessEvent closes the page.
 */
package com.xj.psplay.ui.register

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.drake.channel.receiveEvent
import com.xiaoji.module.psstream.databinding.ActivityPsNicknamePsnRegisterBinding
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.ext.gone
import com.xj.base.ext.visible
import com.xj.common.trace.EventTracker
import com.xj.common.utils.dimen
import com.xj.common.utils.clearFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.utils.toast.Toaster
import com.xj.common.view.floatview.showMenuFloatView
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.event.RegisterSuccessEvent
import com.xj.psplay.ui.home.GuidePsDialogHotel
import com.xj.psplay.ui.home.HomePSActivity
import com.xj.psplay.ui.home.WakeLoadingDialog
import com.xj.psplay.ui.register.vm.RegisterNicknamePSNVM
import java.util.Locale
import kotlinx.coroutines.launch

class RegisterNicknamePSNActivity : BaseVmActivity<RegisterNicknamePSNVM, ActivityPsNicknamePsnRegisterBinding>() {
    private val TAG: String = RegisterNicknamePSNActivity::class.java.simpleName

    /**
     * Parsed from the "hostsEntity" JSON extra; stays null when the extra is absent, and is
     * serialized back to JSON for PinCodeActivity either way.
     */
    private var hostsEntity: HostsEntity? = null
    /**
     * Read from the intent with a default of false and passed on to PinCodeActivity unchanged.
     */
    private var broadcast: Boolean = false
    /**
     * Created once in initView and reused, so showLoadingDialog can test isAdded to avoid a second
     * show.
     */
    private lateinit var loadingDialog: WakeLoadingDialog

    /**
     * 关闭加载框
     */
    private fun dismissLoadingDialog() {
        // The check makes this harmless when no dialog is showing, for example when a failure
        // callback arrives after a success already dismissed it.
        if (loadingDialog.dialog?.isShowing == true) {
            loadingDialog.dismiss()
        }
    }

    /**
     * 获取PS5支持的连接方式
     */
    private fun getPs5ConnectionType() {
        mViewModel.getPs5ConnectionType() {
            // No supported type hides the switch and both input panels.
            if(it.connect_type.isEmpty()) {
                mDataBind.ivSwitch.gone()
                mDataBind.tvSwitch.gone()

                mDataBind.layoutNickname.visibility = View.GONE
                mDataBind.layoutPsn.visibility = View.GONE
            }else{
                // One type needs no switch; two show it, and any other count leaves the switch as
                // the layout set it.
                if(it.connect_type.size == 1) {
                    mDataBind.ivSwitch.gone()
                    mDataBind.tvSwitch.gone()
                }
                if(it.connect_type.size == 2) {
                    mDataBind.ivSwitch.visible()
                    mDataBind.tvSwitch.visible()
                }
                // Walking the list backwards means the first entry is handled last and wins:
                // ["userIdPin", "userPwdPin"] ends on userIdPin, so the nickname panel shows and
                // the switch offers PSN login.
                it.connect_type.reversed().forEach { connect ->
                    if(connect == "userIdPin") {
                        mDataBind.layoutNickname.visibility = View.VISIBLE
                        mDataBind.layoutPsn.visibility = View.GONE

                        mDataBind.tvSwitch.text =resources.getString(com.xj.language.R.string.psstream_str_psn_login)
                    }else if(connect == "userPwdPin") {
                        mDataBind.layoutNickname.visibility = View.GONE
                        mDataBind.layoutPsn.visibility = View.VISIBLE

                        mDataBind.tvSwitch.text =resources.getString(com.xj.language.R.string.psstream_str_account_login)
                    }
                }
            }
        }
    }

    // 打开悬浮球
    private fun handleFloatBtn() {
        // A float menu with only the B icon, which runs the normal back handling.
        showMenuFloatView(this, arrayOf(
            MenuItem(icon = MenuIcon.B, onClick = {
                onBackPressed()
            })
        ), HomePSActivity.BOTTOM_MASK_VIEW_COLORS)
    }

    /**
     *  初始化WebView
     */
    @RequiresApi
    private fun initWebView() {
        mDataBind.webView.setDefaultFocusHighlightEnabled(false)
        mDataBind.webView.setBackgroundColor(Color.TRANSPARENT)
        // 开启硬件加速
        mDataBind.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        mDataBind.webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        mDataBind.webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Every URL is loaded here and true is always returned, so navigation stays in
                // this WebView and the code below only inspects redirects.
                view?.loadUrl(url?:"")
                // 只记录地址部分, 避免授权码写入日志
                Log.d("shouldOverrideUrlLoading", url?.substringBefore("?") ?: "")
                // Ordinary pages and error redirects load without further action; only a URL
                // holding "code=" and no "error_code=" goes on to the token step.
                if(url.isNullOrEmpty() || !url.contains("code=") || url.contains("error_code=")) {
                    return true
                }

                // Takes the text after the first "code=" up to the next "&"; for
                // "...redirect?code=abc123&cid=x" the value is "abc123".
                Regex("code=([^&]+)").find(url)?.groupValues?.get(1)?.also {
                    Log.d("shouldOverrideUrlLoading", "code length:" + it.length)
                    if(it.isEmpty()) {
                        Toaster.show(getString(com.xj.language.R.string.psstream_code_null))
                        finish()
                        return true
                    }

                    // The dialog stays up until the view model reports success or failure.
                    showLoadingDialog()
                    // Swaps the authorization code for the account's encoded id, then continues to
                    // PIN entry the same way the nickname path does.
                    mViewModel.getPSRedirectCode(it) { psList ->
                        Log.d(TAG, "getPSRedirectCode:" + psList.encodedId)

                        val mIntent = Intent(this@RegisterNicknamePSNActivity, PinCodeActivity::class.java)
                        mIntent.putExtra("hostsEntity", GsonUtils.toJson(hostsEntity))
                        mIntent.putExtra("psn", psList.encodedId)
                        mIntent.putExtra("broadcast", broadcast)

                        ActivityUtils.startActivity(mIntent)

                        EventTracker.f(
                            EventTracker.UserActivityReportType.ACCOUNT_LOGIN_SUCCESS
                        )

                        dismissLoadingDialog()
                    }.catch { exception ->
                        dismissLoadingDialog()
                        Toaster.show(exception.message)
                    }
                }?: run {
                    Toaster.show(getString(com.xj.language.R.string.psstream_failed_code))
                    finish()
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                startLoadingAnimation() // 开始页面加载时启动旋转动画
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                stopLoadingAnimation() // 页面加载完成后停止旋转动画
            }

            /**
             * 证书错误时交由系统默认处理(取消加载)
             */
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Log.d(TAG, "onReceivedSslError:" + error?.primaryError)
                handler?.cancel()
            }
        }
        // 设置WebView的配置项
        val webSettings: WebSettings = mDataBind.webView.getSettings()
        webSettings.domStorageEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.javaScriptEnabled = true
        webSettings.mixedContentMode = 7
        webSettings.loadWithOverviewMode = true
        // Wide view port and zoom are off, so the page lays out at the WebView's own width.
        webSettings.useWideViewPort = false
        webSettings.setSupportZoom(false)

        // 不禁用任何文本选择菜单项
        webSettings.setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_NONE)

        // Loading starts only after the client and settings above are in place, so the first page
        // already goes through this client.
        loadUrl()
    }

    private fun loadUrl() {
        val locale = Locale.getDefault()
        // Forms a tag such as "en_US" from the device locale; a locale without a country gives
        // "en_".
        val lang = locale.language + "_" + locale.country
        val url =
            "https://auth.api.sonyentertainmentnetwork.com/2.0/oauth/authorize?" +
            "service_entity=urn:service-entity:psn&" +
            "response_type=code&" +
            "client_id=YOUR_CLIENT_ID&" +
            "redirect_uri=https://remoteplay.dl.playstation.net/remoteplay/redirect&" +
            "scope=psn:clientapp&" +
            "request_locale=$lang&" +
            "ui=pr&" +
            "service_logo=ps&" +
            "layout_type=popup&" +
            "smcid=remoteplay&" +
            "prompt=always&" +
            "PlatformPrivacyWs1=minimal&"
        mDataBind.webView.loadUrl(url)
    }

    private fun setButtonListener() {
        //返回
        this.setMButtonClick_B() {
            finish()
        }

        // Touch moves focus so the focus border shows; returning false lets the click still fire.
        mDataBind.btnHelper.setOnTouchListener { v, event ->
            v.requestFocus()
            false
        }
        mDataBind.btnHelper.setOnClickListener {
            toGuidePsDialogHotel()
        }
        mDataBind.btnHelper.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Half the view's width is passed to the border helper for these two icon buttons.
                v.showFocusBorder(v.width / 2)
            } else {
                v.clearFocusBorder()
            }
        }

        mDataBind.ivSwitch.setOnTouchListener { v, event ->
            v.requestFocus()
            false
        }
        mDataBind.ivSwitch.setOnClickListener {
            // The icon forwards to tvSwitch so both views share one toggle.
            mDataBind.tvSwitch.performClick()
        }
        mDataBind.ivSwitch.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.showFocusBorder(v.width / 2)
            } else {
                v.clearFocusBorder()
            }
        }

        //返回
        mDataBind.btnRollback.setOnClickListener {
            finish()
        }

        mDataBind.btnOK.setOnTouchListener { v, event ->
            v.requestFocus()
            false
        }
        mDataBind.btnOK.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Focused, the button gets a white fill with dark text; unfocused, a translucent
                // white fill with white text.
                mDataBind.btnOKLayout.showFocusBorder(dimen(com.xj.base.R.dimen.dp_10))
                mDataBind.btnOK.setTextColor(getColor(com.xj.common.R.color.comm_l_bg_color_252525))
                mDataBind.btnOK.shapeDrawableBuilder
                    .setSolidColor(Color.parseColor("#ffffff"))
                    .intoBackground()
            } else {
                mDataBind.btnOKLayout.clearFocusBorder()
                mDataBind.btnOK.setTextColor(getColor(com.xj.common.R.color.comm_white))
                mDataBind.btnOK.shapeDrawableBuilder
                    .setSolidColor(Color.parseColor("#20FFFFFF"))
                    .intoBackground()
            }
        }
        mDataBind.btnOK.setOnClickListener {
            // The button acts only in nickname mode; in PSN mode sign-in finishes through the
            // WebView redirect.
            if(mDataBind.layoutNickname.isVisible) {
                // An empty nickname shows a hint and sends no request.
                if (mDataBind.editNickname.text.isEmpty()) {
                    Toaster.show(com.xj.language.R.string.psstream_str_input_nickname_content_tips)
                    return@setOnClickListener
                }

                showLoadingDialog()
                // Resolves the typed nickname to an encoded id; success and failure both dismiss
                // the loading dialog.
                mViewModel.getPSUserID(mDataBind.editNickname.text.toString()) {
                    Log.d(TAG, "getPSUserID:" + it.encodedId)

                    val mIntent = Intent(this@RegisterNicknamePSNActivity, PinCodeActivity::class.java)
                    mIntent.putExtra("hostsEntity", GsonUtils.toJson(hostsEntity))
                    mIntent.putExtra("psn", it.encodedId)
                    mIntent.putExtra("broadcast", broadcast)

                    ActivityUtils.startActivity(mIntent)

                    EventTracker.f(
                        EventTracker.UserActivityReportType.NICKNAME_LOGIN_SUCCESS
                    )

                    dismissLoadingDialog()
                }.catch { exception ->
                    dismissLoadingDialog()
                    Toaster.show(exception.message)
                }
            }
        }

        mDataBind.tvSwitch.setOnClickListener {
            if(mDataBind.layoutNickname.isVisible){
                mDataBind.layoutNickname.visibility = View.GONE
                mDataBind.layoutPsn.visibility = View.VISIBLE

                mDataBind.tvSwitch.text =
                    resources.getString(com.xj.language.R.string.psstream_str_account_login)

                // Entering PSN mode reloads the authorize page so a fresh sign-in form appears;
                // going back to nickname mode leaves the WebView as it is.
                loadUrl()
            }else{
                mDataBind.layoutNickname.visibility = View.VISIBLE
                mDataBind.layoutPsn.visibility = View.GONE

                mDataBind.tvSwitch.text =
                    resources.getString(com.xj.language.R.string.psstream_str_psn_login)
            }
        }
    }

    private fun showLoadingDialog(title: String?=null) {
        // isAdded guards against stacking a second dialog when two requests start close together.
        if (loadingDialog.isAdded) return
        loadingDialog.setTitle(title)
        // showNow commits at once, so isAdded is already true for the next call.
        loadingDialog.showNow(supportFragmentManager, "showLoadingDialog")
    }

    private fun startLoadingAnimation() {
        // Redirects fire onPageStarted again; the visibility check keeps the running spin from
        // being restarted.
        if(mDataBind.loadingView.visibility == View.VISIBLE) {
            return
        }

        // Turns once per second about the view's centre, forever, at constant speed.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        mDataBind.loadingView.visible()
        mDataBind.loadingIv.startAnimation(rotateAnimation)
    }

    private fun stopLoadingAnimation() {
        // Runs only when an animation is attached, so a finish with no start first does nothing.
        mDataBind.loadingIv.animation?.let {
            it.cancel()
            mDataBind.loadingIv.clearAnimation()
            mDataBind.loadingView.gone()
        }
    }

    @RequiresApi
    override fun initObserver() {
        // A missing extra leaves hostsEntity null.
        intent.getStringExtra("hostsEntity")?.also {
            hostsEntity = GsonUtils.fromJson(it, HostsEntity::class.java)
        }
        broadcast = intent.getBooleanExtra("broadcast", false)

        setButtonListener()

        initWebView()

        // 监听注册成功事件, 收到后关闭当前页面
        receiveEvent<RegisterSuccessEvent> {
            // A success further along the flow closes this page, so it is not left on the back
            // stack.
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        enableImmersionBar()

        getPs5ConnectionType()

        // Set here and used by every later showLoadingDialog and dismissLoadingDialog call.
        loadingDialog = WakeLoadingDialog()

        handleFloatBtn()
    }

    override fun layoutId(): Int {
        return com.xiaoji.module.psstream.R.layout.activity_ps_nickname_psn_register
    }

    override fun setVariableId() = 0

    /**
     * Reassigned with a new instance on each help click.
     */
    private lateinit var guidePsDialogHotel: GuidePsDialogHotel

    /**显示PS登录引导弹窗 */
    private fun toGuidePsDialogHotel() {
        // A fresh dialog is made for each click, and the guide is shown only once its picture data
        // has been fetched.
        guidePsDialogHotel = GuidePsDialogHotel(this)
        guidePsDialogHotel.fetchGuidePsPicData {
            guidePsDialogHotel.showGuideLoginPsDialog()
        }
    }
}
