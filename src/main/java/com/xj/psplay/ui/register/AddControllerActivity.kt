/*
 * Shows a screen where the user picks a PS5 or PS4 host type before moving on to IP entry.
 * Choosing a card writes the type into the shared hostsEntity field, turns it into JSON with
 * GsonUtils and passes it to IPActivity under the key "hostsEntity". The float-menu B item, the
 * rollback button and the mButtonClick_B handler all close the screen. It also closes itself when
 * a RegisterSuccessEvent arrives. initObserver wires up the buttons and the event, while initView
 * sets up the immersion bar and the float menu.
 */
package com.xj.psplay.ui.register

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.drake.channel.receiveEvent
import com.xiaoji.module.psstream.databinding.ActivityPsAddControllerBinding
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.base.viewmodel.BaseViewModel
import com.xj.common.utils.dimen
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.view.floatview.showMenuFloatView
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.event.RegisterSuccessEvent
import com.xj.psplay.ui.home.HomePSActivity

class AddControllerActivity :
    BaseVmActivity<BaseViewModel, ActivityPsAddControllerBinding>() {

    /**
     * One instance lives as long as the activity. Each card click overwrites hostType on it before
     * turning it into JSON, so the extra always carries the type of the card just clicked.
     */
    private var hostsEntity: HostsEntity = HostsEntity()

    private fun handleFloatBtn() {
        showMenuFloatView(
            this,
            arrayOf(
                MenuItem(MenuIcon.B, onClick = { onBackPressed() }),
            ),
            HomePSActivity.BOTTOM_MASK_VIEW_COLORS
        )
    }

    override fun layoutId(): Int {
        return com.xiaoji.module.psstream.R.layout.activity_ps_add_controller
    }

    override fun initView(savedInstanceState: Bundle?) {
        enableImmersionBar()
        handleFloatBtn()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setButtonListener() {
        mButtonClick_B = {
            finish()
        }
        mDataBind.btnRollback.setOnClickListener {
            finish()
        }
        //ps5
        mDataBind.layoutPs5.setOnTouchListener { v, event ->
            v.requestFocus()
            // Returning false leaves the touch unconsumed, so the click listener still fires after
            // focus moves to the card.
            false
        }
        mDataBind.layoutPs5.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.showFocusBorder(dimen(com.xj.base.R.dimen.dp_14))
                } else {
                    v.hideFocusBorder()
                }
            }
        // Gives the PS5 card its first focus, so its border shows and a controller can select it
        // without a touch first.
        mDataBind.layoutPs5.requestFocus()
        mDataBind.layoutPs5.setOnClickListener {
            val intentBind = Intent(this@AddControllerActivity, IPActivity::class.java)
            hostsEntity.hostType = "PS5"
            intentBind.putExtra("hostsEntity", GsonUtils.toJson(hostsEntity))
            ActivityUtils.startActivity(intentBind)
        }
        //ps4
        mDataBind.layoutPs4.setOnTouchListener { v, event ->
            v.requestFocus()
            false
        }
        mDataBind.layoutPs4.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.showFocusBorder(dimen(com.xj.base.R.dimen.dp_14))
                } else {
                    v.hideFocusBorder()
                }
            }
        mDataBind.layoutPs4.setOnClickListener {
            val intentBind = Intent(this@AddControllerActivity, IPActivity::class.java)
            hostsEntity.hostType = "PS4"
            intentBind.putExtra("hostsEntity", GsonUtils.toJson(hostsEntity))
            ActivityUtils.startActivity(intentBind)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initObserver() {
        setButtonListener()

        //简单事件传递的实现
        receiveEvent<RegisterSuccessEvent> {
            finish()
        }
    }

    override fun setVariableId(): Int {
        return 0
    }

}
