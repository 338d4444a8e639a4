/*
 * Collects an eight-digit PIN for registering a PS4 or PS5 host and hands it to
 * RegistExecuteActivity. initObserver reads the launching intent: the host as JSON, the psn as
 * Base64 text and a broadcast flag. It then calls initUI, which picks the title text by host type,
 * and setButtonListener, which wires the buttons. On OK the PIN and the decoded psn are packed
 * into a RegistInfo, which is started for a result. A RESULT_OK reply also finishes this screen.
 */
package com.xj.psplay.ui.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.xiaoji.module.psstream.databinding.ActivityPsPinCodeBinding
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.common.utils.dimen
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.utils.toast.Toaster
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.common.view.floatview.showMenuFloatView
import com.xj.psplay.lib.RegistInfo
import com.xj.psplay.lib.Target
import com.xj.psplay.regist.RegistExecuteActivity
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.home.GuidePsDialogHotel
import com.xj.psplay.ui.home.HomePSActivity

class PinCodeActivity : BaseVmActivity<BaseViewModel, ActivityPsPinCodeBinding>() {

    /**
     * Replaced with a new helper on every help click.
     */
    private lateinit var guidePsDialogHotel: GuidePsDialogHotel

    /**
     * Stays null when the extra is absent; the OK handler then uses PS4_10 and an empty address.
     */
    private var hostsEntity: HostsEntity? = null
    /**
     * Holds Base64 text, decoded only when OK is pressed; a missing extra becomes an empty string.
     */
    private lateinit var psn: String
    /**
     * Passed unchanged into RegistInfo; defaults to false when the extra is absent.
     */
    private var broadcast = false

    override fun setVariableId(): Int {
        return 0
    }

    override fun layoutId(): Int {
        return com.xiaoji.module.psstream.R.layout.activity_ps_pin_code
    }

    override fun initView(savedInstanceState: Bundle?) {
        enableImmersionBar()
        handleFloatBtn()
    }

    private fun handleFloatBtn() {
        val menus = arrayOf(
            MenuItem(
                MenuIcon.B,
                onClick = {
                    onBackPressed()
                }
            )
        )
        showMenuFloatView(this, menus, colors = HomePSActivity.BOTTOM_MASK_VIEW_COLORS)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initObserver() {
        // A malformed hostsEntity JSON only logs here, and the UI is still set up afterwards.
        try {
            intent.getStringExtra("hostsEntity")?.let {
                hostsEntity = GsonUtils.fromJson(it, HostsEntity::class.java)
            }

            psn = intent.getStringExtra("psn") ?: ""

            broadcast = intent.getBooleanExtra("broadcast", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        initUI()
        setButtonListener()
    }

    private fun initUI() {
        // Without host data the layout's own title texts stay in place.
        if (hostsEntity != null) {
            hostsEntity?.let {
                // Any hostType other than exactly "PS4", including null, gets the PS5 texts.
                if (it.hostType == "PS4") {
                    mDataBind.tvRegister.setText(com.xj.language.R.string.psstream_str_register_ps4_title)
                    mDataBind.tvSelectType.setText(com.xj.language.R.string.psstream_str_register_ps4_illustrate)
                } else {
                    mDataBind.tvRegister.setText(com.xj.language.R.string.psstream_str_register_ps5_title)
                    mDataBind.tvSelectType.setText(com.xj.language.R.string.psstream_str_register_ps5_illustrate)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setButtonListener() {
        setMButtonClick_B {
            finish()
        }
        // Returning false after taking focus lets the touch reach the click listener, so one tap
        // both focuses and clicks.
        mDataBind.btnHelper.setOnTouchListener { v, event ->
            v.requestFocus()
            false
        }
        mDataBind.btnHelper.setOnClickListener {
            toGuidePsDialogHotel()
        }
        mDataBind.btnHelper.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                // Half the width as the border radius gives a round outline on a square button.
                v.showFocusBorder(v.width / 2)
            } else {
                v.hideFocusBorder()
            }
        }

        mDataBind.btnRollback.setOnClickListener {
            finish()
        }
        mDataBind.btnOK.setOnTouchListener { v, event ->
            v.requestFocus()
            false
        }
        mDataBind.btnOK.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                // Focused OK has a white fill with dark text; unfocused OK has a translucent white
                // fill (alpha 0x20) with white text.
                mDataBind.btnOKLayout.showFocusBorder(dimen(com.xj.base.R.dimen.dp_10))
                mDataBind.btnOK.setTextColor(getColor(com.xj.common.R.color.comm_l_bg_color_252525))
                mDataBind.btnOK.shapeDrawableBuilder.setSolidColor(Color.parseColor("#ffffff")).intoBackground()
            } else {
                mDataBind.btnOKLayout.hideFocusBorder()
                mDataBind.btnOK.setTextColor(getColor(com.xj.common.R.color.comm_white))
                mDataBind.btnOK.shapeDrawableBuilder.setSolidColor(Color.parseColor("#20FFFFFF")).intoBackground()

            }
        }
        mDataBind.btnOK.setOnClickListener {
            // An empty field shows the hint toast; any other length than PIN_LENGTH falls to the
            // invalid branch. For example, 7 digits shows regist_pin_invalid formatted with 8.
            if (mDataBind.editPin.text.isEmpty()) {
                Toaster.show(com.xj.language.R.string.psstream_str_pin_code_hint_tips)
                return@setOnClickListener
            }
            if (mDataBind.editPin.length() == PIN_LENGTH) {
                // Only an exact "PS5" selects PS5_1; null or any other value, including types that
                // initUI labels as PS5, gives PS4_10.
                val target = if (hostsEntity?.hostType == "PS5") Target.PS5_1 else Target.PS4_10
                val reginfo = RegistInfo(
                    target,
                    hostsEntity?.hostAddr ?: "",
                    broadcast,
                    null,
                    Base64.decode(psn, Base64.DEFAULT),
                    Integer.parseInt(mDataBind.editPin.text.toString())
                )
                val intent = Intent(this, RegistExecuteActivity::class.java)
                intent.putExtra("regist_info", reginfo)
                // The manual host id is forwarded only when the caller supplied it, so its absence
                // stays distinguishable from 0.
                if (this.intent.hasExtra(EXTRA_ASSIGN_MANUAL_HOST_ID)) {
                    intent.putExtra(EXTRA_ASSIGN_MANUAL_HOST_ID, this.intent.getLongExtra(EXTRA_ASSIGN_MANUAL_HOST_ID, 0L))
                }
                // REQUEST_REGIST ties the reply to onActivityResult.
                startActivityForResult(intent, REQUEST_REGIST)
            } else {
                Toaster.show(getString(com.xj.language.R.string.regist_pin_invalid, PIN_LENGTH))
            }
        }
    }

    /**
     * The dialog is shown only after fetchGuidePsPicData invokes its callback.
     */
    private fun toGuidePsDialogHotel() {
        guidePsDialogHotel = GuidePsDialogHotel(this)
        guidePsDialogHotel.fetchGuidePsPicData {
            guidePsDialogHotel.showGuideRegisterPsDialog()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as cancel, leaves the user on this screen to retry the PIN.
        if (requestCode == REQUEST_REGIST && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        private const val PIN_LENGTH = 8
        const val EXTRA_HOST = "regist_host"
        const val EXTRA_BROADCAST = "regist_broadcast"
        const val EXTRA_ASSIGN_MANUAL_HOST_ID = "assign_manual_host_id"
        private const val REQUEST_REGIST = 1

    }
}
