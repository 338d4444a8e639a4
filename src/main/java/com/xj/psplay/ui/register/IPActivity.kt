/*
 * Collects an IP address for a PS host that arrives as JSON in the intent, then forwards the host
 * to RegisterNicknamePSNActivity. initObserver parses the "hostsEntity" extra, then calls initUI
 * and setButtonListener, which both read that entity. OK rejects an empty or invalid address,
 * writes the address into the entity and sends the entity on as JSON. The screen closes on the B
 * menu item, the rollback button or a RegisterSuccessEvent.
 */
package com.xj.psplay.ui.register

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.drake.channel.receiveEvent
import com.xiaoji.module.psstream.databinding.ActivityPsIpBinding
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.common.utils.CommonUtil
import com.xj.common.utils.dimen
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.utils.toast.Toaster
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.common.view.floatview.showMenuFloatView
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.event.RegisterSuccessEvent
import com.xj.psplay.ui.home.GuidePsDialogHotel
import com.xj.psplay.ui.home.HomePSActivity

class IPActivity : BaseVmActivity<BaseViewModel, ActivityPsIpBinding>() {

    /**
     * Stays null when the intent has no "hostsEntity" extra; the title is then left unchanged and
     * OK does nothing once the address is valid.
     */
    private var hostsEntity: HostsEntity? = null
    /**
     * A new instance is assigned on every help click.
     */
    private lateinit var guidePsDialogHotel: GuidePsDialogHotel

    override fun layoutId(): Int {
        return com.xiaoji.module.psstream.R.layout.activity_ps_ip
    }

    override fun setVariableId(): Int {

        return 0
    }

    override fun initView(savedInstanceState: Bundle?) {
        enableImmersionBar()

        handleFloatBtn()
    }

    private fun handleFloatBtn() {
        showMenuFloatView(this, arrayOf(
            MenuItem(MenuIcon.B) { onBackPressed() }
        ), HomePSActivity.BOTTOM_MASK_VIEW_COLORS)
    }

    private fun initUI() {
        hostsEntity?.let {
            // Only an exact "PS4" match gets the PS4 title; any other hostType, including null,
            // gets the PS5 title.
            if (it.hostType == "PS4") {
                mDataBind.tvRegister.setText(com.xj.language.R.string.psstream_str_register_ps4_title)
            } else {
                mDataBind.tvRegister.setText(com.xj.language.R.string.psstream_str_register_ps5_title)
            }
        }
    }


    /**
     * Wires every control. It must run after hostsEntity is parsed because the OK click reads it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setButtonListener() {
        mButtonClick_B = { finish() }
        mDataBind.btnRollback.setOnClickListener { finish() }
        // Requesting focus on touch makes touch input show the same focus border as controller
        // navigation. Returning false lets the click listener still fire.
        mDataBind.btnHelper.setOnTouchListener { view, motionEvent ->
            view.requestFocus()
            false
        }
        mDataBind.btnHelper.setOnClickListener { toGuidePsDialogHotel() }
        mDataBind.btnHelper.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // The corner radius is half the width, so a 96px wide button gets a 48px radius.
                view.showFocusBorder(view.width / 2)
            } else {
                view.hideFocusBorder()
            }
        }
        mDataBind.btnOK.setOnTouchListener { view, motionEvent ->
            view.requestFocus()
            false
        }
        // When focused, the button becomes solid white with dark text. When unfocused, it gets a
        // translucent fill and white text.
        mDataBind.btnOK.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mDataBind.btnOKLayout.showFocusBorder(
                    dimen(
                        com.xj.base.R.dimen.dp_10
                    )
                )
                mDataBind.btnOK.setTextColor(getColor(com.xj.common.R.color.comm_l_bg_color_252525))
                mDataBind.btnOK.shapeDrawableBuilder.setSolidColor(Color.parseColor("#ffffff"))
                    .intoBackground()
            } else {
                mDataBind.btnOKLayout.hideFocusBorder(
                )
                mDataBind.btnOK.setTextColor(getColor(com.xj.common.R.color.comm_white))
                mDataBind.btnOK.shapeDrawableBuilder.setSolidColor(Color.parseColor("#38FFFFFF"))
                    .intoBackground()
            }
        }
        mDataBind.btnOK.setOnClickListener {
            var ip = mDataBind.editIP.text.toString()
            // The empty check runs first, so a blank field shows the input prompt instead of the
            // invalid-IP message.
            if (ip.isEmpty()) {
                Toaster.show(getString(com.xj.language.R.string.psstream_str_input_ip_tips))
                return@setOnClickListener
            }
            if (!CommonUtil.isValidIp(ip)) {
                Toaster.show(getString(com.xj.language.R.string.psstream_str_isvalid_ip))
                return@setOnClickListener
            }
            hostsEntity?.let {
                val i = Intent(this@IPActivity, RegisterNicknamePSNActivity::class.java)
                // The typed address is written into the shared entity before serialization, so the
                // next screen receives it inside the JSON.
                it.hostAddr = ip
                i.putExtra("hostsEntity", GsonUtils.toJson(it))
                i.putExtra("broadcast", true)
                ActivityUtils.startActivity(i)
            }
        }
    }


    private fun toGuidePsDialogHotel() {
        guidePsDialogHotel = GuidePsDialogHotel(this@IPActivity)
        // The guide dialog is shown only inside this callback, after the picture data fetch
        // completes.
        guidePsDialogHotel.fetchGuidePsPicData {
            guidePsDialogHotel.showGuideIPPsDialog()

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun initObserver() {
        // This parse has to come before initUI and setButtonListener, since both depend on
        // hostsEntity.
        val host = intent.getStringExtra("hostsEntity")
        if (host != null) {
            hostsEntity = GsonUtils.fromJson(host, HostsEntity::class.java)
        }
        initUI()
        setButtonListener()
        // Closes this screen when registration succeeds, so it does not stay behind the screens
        // that follow.
        receiveEvent<RegisterSuccessEvent> {
            finish()
        }
    }


}
