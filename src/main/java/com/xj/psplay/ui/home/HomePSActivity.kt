/*
 * Shows discovered and previously saved streaming hosts as a three-column grid and lets the user
 * wake, register, connect to, make a shortcut for or delete each one. Host lists from
 * mViewModel.displayHosts go into refreshHosts, which merges them with saved configs from
 * PSStreamConfigHelper. It then attaches database registrations by matching serverMac to hostId,
 * appends an add button and hands the list to the RecyclerView. Focusing a card sends a
 * MainPSRecyclerViewItemFocus event, and initEvent turns that event into the selected hostsEntity
 * and a rebuilt floating menu, which openMenu and menuClick act on. Connecting goes through
 * hostTriggered, which first wakes a standby host and waits before hostTriggeredConnect starts
 * StreamActivity; unregistered hosts are sent to registration instead. Discovery runs only between
 * onResume and onPause, and refresh restarts it.
 */
package com.xj.psplay.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.grid
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.drake.channel.receiveEvent
import com.hjq.shape.layout.ShapeConstraintLayout
import com.therouter.TheRouter
import com.xiaoji.module.psstream.R
import com.xiaoji.module.psstream.databinding.ActivityHomePsBinding
import com.xiaoji.module.psstream.databinding.ItemMainPsAddBinding
import com.xiaoji.module.psstream.databinding.ItemMainPsBinding
import com.xj.base.adaptscreen.toAdaptiveSize
import com.xj.base.base.activity.BaseVmActivity
import com.xj.base.util.ScreenUtils
import com.xj.common.service.ILandscapeLauncherNavService
import com.xj.common.trace.EventTracker
import com.xj.common.utils.dimen
import com.xj.common.utils.hideFocusBorder
import com.xj.common.utils.showFocusBorder
import com.xj.common.utils.toast.Toaster
import com.xj.common.view.UltraSpaceItemDecoration
import com.xj.common.view.floatview.MenuFloatView
import com.xj.common.view.floatview.MenuIcon
import com.xj.common.view.floatview.MenuItem
import com.xj.common.view.floatview.showMenuFloatView
import com.xj.common.view.focus.focus.view.FocusableConstraintLayout
import com.xj.psplay.common.Preferences
import com.xj.psplay.common.RegisteredHost
import com.xj.psplay.common.database
import com.xj.psplay.discovery.getServerMac
import com.xj.psplay.lib.ConnectInfo
import com.xj.psplay.lib.DiscoveryHost
import com.xj.psplay.stream.StreamActivity
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.event.MainPSRecyclerViewItemFocus
import com.xj.psplay.ui.home.vm.HomePSVM
import com.xj.psplay.ui.register.AddControllerActivity
import com.xj.psplay.ui.register.RegisterNicknamePSNActivity
import com.xj.psplay.ui.setting.PsSettingActivity
import com.xj.psplay.ui.utils.PSStreamConfigHelper
import com.xj.psplay.ui.utils.PsStreamHelper
import java.lang.reflect.Modifier
import kotlin.math.roundToInt
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Relies on BaseVmActivity for mViewModel and mDataBind. List, menu and dialog work runs on the
 * main thread, and only the database calls are moved to Dispatchers.IO.
 */
class HomePSActivity : BaseVmActivity<HomePSVM, ActivityHomePsBinding>() {

    companion object {
        /**
         * Handed unchanged to every showMenuFloatView call in this class, so the first float menu
         * and each rebuilt one share the same colours.
         */
        val BOTTOM_MASK_VIEW_COLORS = listOf(
            "#001F5091", "#1F1A4680", "#59163D70", "#CC142F52"
        )
    }

    /**
     * Created once in initView and reused for the wake, refresh and shortcut start-up dialogs.
     * showLoadingDialog and dismissLoadingDialog read it without a check, so it must be assigned
     * before either runs.
     */
    private lateinit var loadingDialog: WakeLoadingDialog

    /**
     * Replaced by a new instance each time a guide is requested, so only the most recent guide
     * dialog is reachable from here.
     */
    private lateinit var guidePsDialogHotel: GuidePsDialogHotel

    //选中的hosts
    private var hostsEntity: HostsEntity? = null

    /**
     * Adapter position of the card that last gained focus. Both card types write it, including
     * when focus moves because the list scrolls.
     */
    private var mBindingAdapterPosition = 0

    /**
     * Holds the wake-then-connect coroutine from hostTriggered so that onDestroy can cancel it
     * before its delayed connect runs.
     */
    private var wakeJob: Job? = null

    /**
     * Only one merge runs at a time: refreshHosts cancels the previous job so that an older,
     * slower merge cannot overwrite a newer list.
     */
    private var refreshJob: Job? = null

    /**
     * 创建桌面图标-快捷键
     */
    private fun createShortcut(hostsEntity: HostsEntity?) {
        // Without a host no shortcut is made. Null fields are passed as empty strings.
        hostsEntity?.let {
            // TheRouter.get may give null, and the safe call then skips the shortcut without an
            // error.
            val service = TheRouter.get(ILandscapeLauncherNavService::class.java)
            service?.n(
                this,
                it.hostId ?: "",
                it.hostName ?: "",
                it.hostType ?: ""
            )
        }
    }


    /**
     * Order matters here. The grid adapter must be set up before refreshHosts assigns models, and
     * refreshHosts(emptyList()) shows saved hosts plus the add button before discovery reports
     * anything.
     */
    override fun initObserver() {
        toGuideFirstPsDialog()
        initDeviceListRv()
        setButtonListener()
        refreshHosts(emptyList())
        // Each new discovery list triggers a full rebuild through refreshHosts rather than an
        // incremental update.
        mViewModel.displayHosts.observe(this) { hosts ->
            refreshHosts(hosts)
        }
        initEvent()


        val intent = intent
        // A launch from a desktop shortcut is handled here; shortcut launches into an already
        // running activity arrive through onNewIntent.
        handleIntent(intent)

        // The 500 ms delay lets the first card, usually from the initial refreshHosts, be laid out
        // before it gets focus. If the grid is still empty, nothing takes focus.
        mDataBind.rvMain.postDelayed(
            {
                if (mDataBind.rvMain.childCount > 0) {
                    mDataBind.rvMain.getChildAt(0).requestFocus()
                }
            },
            500
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.c(EventTracker.StartType.PS)
        enableImmersionBar()
        loadingDialog = WakeLoadingDialog()
        // Shows the first float menu with refresh, select and back; initEvent replaces it whenever
        // focus moves.
        handleFloatBtn()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Shortcut taps while this activity already exists take the same handleIntent path as the
        // first launch.
        handleIntent(intent)
    }

    /**
     * 悬浮按钮处理
     */
    private fun handleFloatBtn() {
        // Unlike the focus-driven menu in initEvent, this first menu always has the select entry,
        // but openMenu does nothing until a host card has been focused.
        com.xj.common.view.floatview.showMenuFloatView(
            this,
            arrayOf(
                MenuItem(MenuIcon.X, com.xj.language.R.string.psstream_refresh) { refresh() },
                MenuItem(
                    MenuIcon.MENU,
                    com.xj.language.R.string.llauncher_main_page_bottom_button_select
                ) { openMenu() },
                MenuItem(MenuIcon.B) { onBackPressed() }
            ),
            BOTTOM_MASK_VIEW_COLORS,
        )
    }


    override fun layoutId() = R.layout.activity_home_ps

    override fun setVariableId() = 0

    /**
     * 初始化设备列表
     */
    private fun initDeviceListRv() {
        // Item spacing is 13 adaptive units, and the edge spacing is 13 and 57. All are converted
        // to pixels once, when the decoration is built.
        mDataBind.rvMain.addItemDecoration(
            UltraSpaceItemDecoration.Builder()
                .setItemSpace(
                    13.toAdaptiveSize().toPx(),
                    13.toAdaptiveSize().toPx()
                )
                .setEdgeSpace(
                    13.toAdaptiveSize().toPx(),
                    57.toAdaptiveSize().toPx()
                )
                .build()
        )

        // Three columns. The add button is itself a HostsEntity with isAddBtn set, so both card
        // kinds share one model type and are told apart only by layout.
        mDataBind.rvMain.grid(3).setup {
            //按是否为添加按钮决定条目布局，接口类型与普通类型分开登记
            val typeLayout: HostsEntity.(Int) -> Int = {
                when {
                    this.isAddBtn -> R.layout.item_main_ps_add
                    else -> R.layout.item_main_ps
                }
            }
            // Registers the layout chooser in the pool that matches how HostsEntity is declared,
            // so BRV picks each model's item layout through typeLayout.
            if (Modifier.isInterface(HostsEntity::class.java.modifiers)) {
                interfacePool[typeOf<HostsEntity>()] = typeLayout as Any.(Int) -> Int
            } else {
                typePool[typeOf<HostsEntity>()] = typeLayout as Any.(Int) -> Int
            }
            onBind {
                when (itemViewType) {
                    R.layout.item_main_ps -> {
                        val model = getModel<HostsEntity>()
                        val item = findView<FocusableConstraintLayout>(R.id.item)
                        val lp = item.layoutParams
                        // Card width splits what is left after two 56-unit and two 8-unit margins
                        // into three. For example, if ScreenUtils.f().d() returned 1920 and each
                        // adaptive unit were one pixel, the width is (1920 - 112 - 16) / 3 = 597
                        // with integer division.
                        lp.width =
                            (ScreenUtils.f().d() - 56.toAdaptiveSize().toPx() * 2 - 8.toAdaptiveSize().toPx() * 2) / 3
                        // Height is 0.56 of the width minus two 3-unit insets, rounded. With the
                        // 597 example, (597 - 6) * 0.56 = 330.96, giving 331.
                        lp.height =
                            ((lp.width - 3.toAdaptiveSize().toPx() * 2) * 0.56).roundToInt()
                        item.layoutParams = lp

                        // Focus drives the selection: gaining focus publishes this card's model
                        // and losing it publishes null. initEvent uses that to set hostsEntity and
                        // rebuild the float menu.
                        item.setOnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                //滑动的时候会进来，这里保存一下位置
                                mBindingAdapterPosition = bindingAdapterPosition
                                item.showFocusBorder()

                                com.drake.channel.sendEvent(MainPSRecyclerViewItemFocus(model))
                            } else {
                                item.hideFocusBorder()

                                com.drake.channel.sendEvent(MainPSRecyclerViewItemFocus(null))
                            }
                        }

                        // The binding is cached on the view holder, so a recycled view is bound
                        // once rather than on every onBind.
                        val binding = if (viewBinding == null) {
                            ItemMainPsBinding.bind(this.itemView).also { viewBinding = it }
                        } else {
                            viewBinding as ItemMainPsBinding
                        }
                        // A touch moves focus to the card, so touch and controller share the same
                        // focus path. Returning false leaves the event unhandled, so the adapter's
                        // click still fires.
                        binding.item.setOnTouchListener { v, event ->
                            v.requestFocus()
                            return@setOnTouchListener false
                        }

                        val tvTitle = findView<TextView>(R.id.tvTitle)
                        val tvAddress = findView<TextView>(R.id.tvAddress)
                        val tvId = findView<TextView>(R.id.tvId)
                        val ivState = findView<ImageView>(R.id.ivState)
                        val tvState = findView<TextView>(R.id.tvState)
                        tvTitle.text = model.hostName
                        tvAddress.text = getString(
                            com.xj.language.R.string.psstream_str_host_address,
                            model.hostAddr
                        )
                        tvId.text = getString(
                            com.xj.language.R.string.psstream_str_host_id_unregistered,
                            model.hostId
                        )

                        // Registered here means refreshHosts found a database record whose
                        // serverMac matches this hostId.
                        if (model.registeredHost != null) {
                            tvState.text =
                                getString(com.xj.language.R.string.psstream_str_host_registered)
                        } else {
                            tvState.text =
                                getString(com.xj.language.R.string.psstream_str_host_unregistered)
                        }

                        // model.state comes from DiscoveryHost.state.name or from a saved config.
                        // A state matching none of the three branches leaves the colours and icon
                        // as the recycled view last had them.
                        when (model.state) {
                            "UNKNOWN" -> {
                                tvTitle.setTextColor(Color.parseColor("#80FFFFFF"))
                                tvAddress.setTextColor(Color.parseColor("#80FFFFFF"))
                                tvId.setTextColor(Color.parseColor("#80FFFFFF"))
                                tvState.setTextColor(Color.parseColor("#80FFFFFF"))
                                ivState.setImageResource(R.drawable.ps_ic_main_not_wifi)
                            }

                            "READY" -> {
                                // Only a READY host gets comm_white and the wifi icon. UNKNOWN and
                                // STANDBY share one parsed colour and differ only in their icon.
                                tvTitle.setTextColor(
                                    ContextCompat.getColor(
                                        this@HomePSActivity,
                                        com.xj.common.R.color.comm_white
                                    )
                                )
                                tvAddress.setTextColor(
                                    ContextCompat.getColor(
                                        this@HomePSActivity,
                                        com.xj.common.R.color.comm_white
                                    )
                                )
                                tvId.setTextColor(
                                    ContextCompat.getColor(
                                        this@HomePSActivity,
                                        com.xj.common.R.color.comm_white
                                    )
                                )
                                tvState.setTextColor(
                                    ContextCompat.getColor(
                                        this@HomePSActivity,
                                        com.xj.common.R.color.comm_white
                                    )
                                )
                                ivState.setImageResource(R.drawable.ps_ic_main_wifi)
                            }

                            "STANDBY" -> {
                                tvTitle.setTextColor(Color.parseColor("#80FFFFFF"))
                                tvAddress.setTextColor(Color.parseColor("#80FFFFFF"))
                                tvId.setTextColor(Color.parseColor("#80FFFFFF"))
                                tvState.setTextColor(Color.parseColor("#80FFFFFF"))
                                ivState.setImageResource(R.drawable.ps_ic_main_wake)
                            }
                        }


                    }

                    // The add card uses the same size formula, but takes its margins from
                    // dimension resources instead of toAdaptiveSize.
                    R.layout.item_main_ps_add -> {
                        val item = findView<ShapeConstraintLayout>(R.id.item)
                        val lp = item.layoutParams
                        lp.width =
                            (ScreenUtils.f()
                                .d() - dimen(com.xj.base.R.dimen.dp_56) * 2 - dimen(com.xj.base.R.dimen.dp_8) * 2) / 3
                        lp.height =
                            ((lp.width - dimen(com.xj.base.R.dimen.dp_3) * 2) * 0.56).roundToInt()
                        item.layoutParams = lp

                        // The add card sends a null selection on both focus gain and focus loss.
                        // Focusing it therefore clears hostsEntity and drops the select entry from
                        // the float menu.
                        item.setOnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                //滑动的时候会进来，这里保存一下位置
                                mBindingAdapterPosition = bindingAdapterPosition
                                item.showFocusBorder()
                            } else {
                                item.hideFocusBorder()
                            }
                            com.drake.channel.sendEvent(MainPSRecyclerViewItemFocus(null))
                        }
                        val binding = if (viewBinding == null) {
                            ItemMainPsAddBinding.bind(this.itemView).also { viewBinding = it }
                        } else {
                            viewBinding as ItemMainPsAddBinding
                        }
                        binding.item.setOnTouchListener { v, event ->
                            v.requestFocus()
                            return@setOnTouchListener false
                        }
                    }
                }

            }

        }.models = emptyList()

        // One handler serves both card kinds through their shared item id. Offline hosts only get
        // a toast, and every other host card goes through hostTriggered.
        mDataBind.rvMain.bindingAdapter.onClick(R.id.item) {
            if (itemViewType == R.layout.item_main_ps_add) {
                //添加按钮
                ActivityUtils.startActivity(AddControllerActivity::class.java)
            } else {
                val psModel = getModel<HostsEntity>()
                if (psModel.state == "UNKNOWN") {
                    Toaster.show(getString(com.xj.language.R.string.psstream_state_not_online))
                } else {
                    hostTriggered(psModel)
                }
            }
        }

        // A long press opens the menu for the current hostsEntity, which the card's focus listener
        // has already set if the card took focus.
        mDataBind.rvMain.bindingAdapter.onLongClick(R.id.item) {
            if (itemViewType == R.layout.item_main_ps) {
                val model = getModel<HostsEntity>()
                openMenu()
            }
        }
    }

    /**
     * Three outcomes. A registered host in STANDBY is woken, waited on for 5 seconds and then
     * connected. Any other registered host connects at once. An unregistered host opens
     * registration, with the model passed as JSON under the hostsEntity extra.
     */
    private fun hostTriggered(model: HostsEntity) {
        model.registeredHost?.let { rh ->
            if (model.state == "STANDBY") {
                //待机状态，先唤醒
                wakeJob = mViewModel.viewModelScope.launch {
                    // The 5-second delay is a fixed wait, not a check that the host woke, and the
                    // connect is attempted either way.
                    showLoadingDialog(
                        getString(com.xj.language.R.string.psstream_str_wake)
                    )
                    wakeupHost(model)
                    delay(5000)
                    dismissLoadingDialog()
                    hostTriggeredConnect(model, rh, this@HomePSActivity)
                }
            } else {
                hostTriggeredConnect(model, rh, this)
            }
        } ?: kotlin.run {
            val intent = Intent(
                this,
                RegisterNicknamePSNActivity::class.java
            ).apply {
                putExtra(
                    "hostsEntity",
                    GsonUtils.toJson(model)
                )
            }
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Builds the displayed list in four steps: convert the discovered hosts, merge them with saved
     * configs by hostId, attach database registrations, then append the add button.
     */
    private fun refreshHosts(discoveryHosts: List<DiscoveryHost>) {
        refreshJob?.cancel()
        refreshJob = mViewModel.viewModelScope.launch {
            val mainPSModels = arrayListOf<HostsEntity>()
            // Each DiscoveryHost becomes a HostsEntity carrying its state name, address and
            // identity; getServerMac is used here only for logging.
            discoveryHosts.map { discoveryHost ->
                val mac = getServerMac(discoveryHost)
                Log.d("psstream", "mac:$mac displayHosts:$discoveryHost")
                val model = HostsEntity(
                    discoveryHost.state.name,
                    discoveryHost.hostRequestPort,
                    discoveryHost.hostAddr,
                    discoveryHost.systemVersion,
                    discoveryHost.deviceDiscoveryProtocolVersion,
                    discoveryHost.hostName,
                    discoveryHost.hostType,
                    discoveryHost.hostId,
                    discoveryHost.runningAppTitleid,
                    discoveryHost.runningAppName
                )
                mainPSModels.add(model)
            }

            //查询先前保存的Ip网关以及hostState
            val hostsBeans = PSStreamConfigHelper.getAllConfig()

            val updatedHothsBeans = arrayListOf<HostsEntity>()
            //合并数据
            hostsBeans.forEach { hostsBean ->
                val item = mainPSModels.find { it.hostId == hostsBean.hostId }
                if (item != null) {
                    // The stored config is rewritten with state UNKNOWN while the live item keeps
                    // its real state. If the host later drops out of discovery, its saved entry
                    // shows as offline.
                    updatedHothsBeans.add(item)
                    //如果不为空，那就是UNKNOWN，待机下面没有ip
                    PSStreamConfigHelper.updateConfig(item.copy(state = "UNKNOWN"))
                } else {
                    updatedHothsBeans.add(hostsBean)
                }
            }

            // Discovered hosts with no saved config are appended after all saved ones, so new
            // hosts appear at the end.
            mainPSModels.forEach { psHostEntity ->
                if (updatedHothsBeans.find { it.hostId == psHostEntity.hostId } == null) {
                    //没有找到对应的hostId，说明是新增的
                    updatedHothsBeans.add(psHostEntity)
                }
            }


            // blockingGet runs on Dispatchers.IO so the database read does not block the main
            // thread, where the rest of this coroutine runs.
            val registeredHosts =
                withContext(Dispatchers.IO) {
                    database.registeredHostDao().getAll().blockingGet()
                }
            // A registration matches when its serverMac, with colons removed and upper-cased,
            // equals hostId; "ab:cd" becomes "ABCD". A host with no match gets null, which the
            // other methods treat as unregistered.
            updatedHothsBeans.map { mainPSModel ->
                val registeredHost = registeredHosts.find { registeredHost ->
                    registeredHost.serverMac.toString().replace(":", "")
                        .uppercase() == mainPSModel.hostId
                }
                mainPSModel.registeredHost = registeredHost
            }
            // The add button is always last and has only isAddBtn set. The cast to HostsEntity in
            // handleIntent works because this entry is also a HostsEntity.
            val addHostsEntity = HostsEntity().apply {
                this.isAddBtn = true
            }
            updatedHothsBeans.add(addHostsEntity)

            // Assigning models replaces the whole adapter list, on the main thread.
            mDataBind.rvMain.models = updatedHothsBeans
        }
    }

    /**
     * Returns without sending when the host has no registration, because the wake needs its
     * rpRegistKey. A null address is sent as an empty string.
     */
    private fun wakeupHost(model: HostsEntity) {
        //wakeup
        val registeredHost = model.registeredHost ?: return
        mViewModel.discoveryManager.sendWakeup(
            model.hostAddr ?: "",
            registeredHost.rpRegistKey,
            registeredHost.target.isPS5()
        )
    }

    /**
     * Both callers pass this activity as context. The connection data come from the host model,
     * the registration keys and the saved video profile.
     */
    private fun hostTriggeredConnect(
        model: HostsEntity,
        registeredHost: RegisteredHost,
        context: Context
    ) {
        Log.d("psstream", "connect()")
        val connectInfo = ConnectInfo(
            model.isPS5(),
            model.hostAddr ?: "",
            registeredHost.rpRegistKey,
            registeredHost.rpKey,
            Preferences(context).videoProfile,
        )

        // Recorded before the stream starts, so deleteIfLastLaunch in menuClick can clear it later
        // if this host is deleted.
        PsStreamHelper.updateLastLaunchPsStreamMachine(model)

        // Start the streaming activity
        val intent = Intent(context, StreamActivity::class.java)
        intent.putExtra("connect_info", connectInfo)
        context.startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Discovery runs only while the screen is in the foreground, and displayHosts updates stop
        // between onPause and onResume.
        mViewModel.discoveryManager.resume()
    }

    override fun onPause() {
        super.onPause()
        mViewModel.discoveryManager.pause()
    }

    override fun onDestroy() {
        // Cancels a pending wake-then-connect so that it does not start StreamActivity after this
        // activity is gone. Other jobs are not cancelled here.
        wakeJob?.cancel()
        super.onDestroy()
    }

    /**
     * Each focus event resets the selection and rebuilds the float menu, adding the select entry
     * only when a host card is focused.
     */
    private fun initEvent() {
        //这是个在有效期内重复接收同一个事件的场景
        receiveEvent<MainPSRecyclerViewItemFocus> {
            hostsEntity = it.hosts

            val menuList = arrayListOf<MenuItem>()

            MenuItem(MenuIcon.X, com.xj.language.R.string.psstream_refresh) { refresh() }.let {
                menuList.add(it)
            }

            if (it.hosts != null) {
                MenuItem(
                    MenuIcon.MENU,
                    com.xj.language.R.string.llauncher_main_page_bottom_button_select
                ) { openMenu() }.let {
                    menuList.add(it)
                }
            }

            MenuItem(MenuIcon.B) { onBackPressed() }.let {
                menuList.add(it)
            }

            com.xj.common.view.floatview.showMenuFloatView(
                this@HomePSActivity,
                menuList,
                BOTTOM_MASK_VIEW_COLORS,
            )
        }
    }


    private fun openMenu() {
        // Only a focused host card opens the menu. The host is captured as it, so menu actions
        // keep targeting it after focus moves.
        hostsEntity?.let {
            //不是随便哪里都能弹起菜单的
            val menuDialog = MenuDialog()
            menuDialog.show(supportFragmentManager, "MenuDialog")
            //隐藏悬浮球
            val g = MenuFloatView.obtain(this)
            //禁用悬浮球点击处理
            g?.addMenuItem(MenuItem(MenuIcon.B) {
                //手动消失角标
                menuDialog.dismiss()
            })?.hide()
            // Shows the float view again once the dialog closes, however it was closed.
            menuDialog.onDialogDismissListener = {
                //弹窗消失后显示悬浮球
                MenuFloatView.obtain(this)
                    ?.show()
            }
            // A null name is passed on as an empty string.
            menuDialog.click { id, name ->
                menuClick(id, name ?: "", it)
            }
        }
    }


    /**
     * Ids 0–3 are connect, wake, create shortcut and delete. Each one acts on the host the menu
     * was opened for, whatever takes focus while the menu is shown.
     */
    private fun menuClick(id: Int, name: String, hostsEntity: HostsEntity?) {
        when (id) {
            // Connect is refused for offline or unregistered hosts, so hostTriggered is reached
            // only with a registration and never opens registration from here.
            0 -> {
                hostsEntity?.let { model ->
                    if (model.state == "UNKNOWN") {
                        Toaster.show(getString(com.xj.language.R.string.psstream_state_not_online))
                    } else {
                        if (!model.isRegisteredHost()) {
                            Toaster.show(
                                getString(com.xj.language.R.string.psstream_state_not_registered)
                            )
                        } else {
                            hostTriggered(model)
                        }
                    }
                }
            }

            // Wake is skipped with a toast for READY hosts. A registered host in STANDBY or
            // UNKNOWN is sent a wake request while the dialog is held for 5 seconds.
            1 -> {
                mViewModel.viewModelScope.launch {
                    val model = hostsEntity ?: return@launch
                    if (!model.isRegisteredHost()) {
                        Toaster.show(
                            getString(com.xj.language.R.string.psstream_state_not_registered)
                        )
                    } else {
                        if (model.state == "READY") {
                            Toaster.show(
                                getString(com.xj.language.R.string.psstream_state_already_awake)
                            )
                        } else {
                            showLoadingDialog(
                                getString(com.xj.language.R.string.psstream_str_wake)
                            )
                            wakeupHost(model)
                            delay(5000)
                            dismissLoadingDialog()
                        }
                    }
                }
            }

            2 -> {
                hostsEntity?.let { model ->
                    if (!model.isRegisteredHost()) {
                        Toaster.show(
                            getString(com.xj.language.R.string.psstream_state_not_registered)
                        )
                    } else {
                        createShortcut(model)
                    }
                }
            }

            // Deletion removes the database registration by serverMac off the main thread, then
            // the saved config, then the last-launch record. It then restarts discovery so the
            // list is rebuilt.
            3 -> {
                mViewModel.viewModelScope.launch {
                    val model = hostsEntity ?: return@launch
                    if (!model.isRegisteredHost()) {
                        Toaster.show(
                            getString(com.xj.language.R.string.psstream_state_not_registered)
                        )
                    } else {
                        withContext(Dispatchers.IO) {
                            if (model.isRegisteredHost()) {
                                model.registeredHost?.let {
                                    database.registeredHostDao().deleteByMac(it.serverMac).blockingAwait()
                                }
                            }
                        }
                        // The saved config is removed only when the host has an address.
                        if (model.hostAddr != null) {
                            PSStreamConfigHelper.deleteConfig(hostsEntity?.hostId ?: "")
                        }
                        PsStreamHelper.deleteIfLastLaunch(model)
                        refresh()
                    }
                }

            }
        }
    }

    /**
     * Switching discovery off and on restarts it. The list itself updates later through
     * displayHosts, and the 1-second dialog only covers the restart.
     */
    private fun refresh() {
        //刷新一下列表
        mViewModel.viewModelScope.launch {
            showLoadingDialog(getString(com.xj.language.R.string.psstream_str_refresh))
            mViewModel.discoveryManager.setActive(false)
            mViewModel.discoveryManager.setActive(true)
            delay(1000)
            dismissLoadingDialog()
        }
    }

    private fun showLoadingDialog(title: String) {
        // Skipped when the dialog is already added, so a second call while it is shown neither
        // adds the fragment again nor changes its title.
        if (!loadingDialog.isAdded) {
            loadingDialog.setTitle(title)
            loadingDialog.show(
                supportFragmentManager,
                "showLoadingDialog"
            )
        }
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog.dialog?.isShowing == true)
            // dismissAllowingStateLoss avoids an exception when a delayed coroutine finishes after
            // the activity's state has been saved.
            loadingDialog.dismissAllowingStateLoss()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setButtonListener() {
        // All three buttons follow one pattern: the focus border gets half the button's width, a
        // touch moves focus without consuming the event, and a click runs the action.
        mDataBind.btnSetting.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.showFocusBorder(mDataBind.btnSetting.width / 2)
            } else {
                v.hideFocusBorder()
            }
        }
        mDataBind.btnSetting.setOnTouchListener { v, event ->
            v.requestFocus()
            return@setOnTouchListener false
        }
        mDataBind.btnSetting.setOnClickListener {
            ActivityUtils.startActivity(
                PsSettingActivity::class.java
            )
        }

        mDataBind.btnHelper.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.showFocusBorder(mDataBind.btnHelper.width / 2)
            } else {
                v.hideFocusBorder()
            }
        }
        mDataBind.btnHelper.setOnTouchListener { v, event ->
            v.requestFocus()
            return@setOnTouchListener false
        }
        mDataBind.btnHelper.setOnClickListener {
            toGuidePsDialogHotel()
        }

        mDataBind.btnRefresh.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.showFocusBorder(mDataBind.btnRefresh.width / 2)
            } else {
                v.hideFocusBorder()
            }
        }
        mDataBind.btnRefresh.setOnTouchListener { v, event ->
            v.requestFocus()
            return@setOnTouchListener false
        }
        mDataBind.btnRefresh.setOnClickListener {
            refresh()
        }

        // Controller buttons: B closes the screen, X refreshes, and Star opens the host menu.
        setMButtonClick_Y {
        }
        setMButtonClick_B {
            finish()
        }
        setMButtonClick_X {
            refresh()
        }
        setMButtonClick_Star {
            openMenu()
        }
    }

    private fun toGuideFirstPsDialog() {
        // isFirstLaunch is cleared only inside the fetch callback, so if the guide data never
        // arrive the guide is tried again on the next launch.
        if ((SPUtils.getInstance("PSStreamConfig")
                .getBoolean("isFirstLaunch", true))
        ) {
            guidePsDialogHotel = GuidePsDialogHotel(this)
            guidePsDialogHotel.fetchGuidePsPicData {
                guidePsDialogHotel.showGuideFirstPsDialog()
                SPUtils.getInstance("PSStreamConfig").put("isFirstLaunch", false)
            }
        }
    }
    /**
     * The help button always shows the open guide, whatever isFirstLaunch holds.
     */
    private fun toGuidePsDialogHotel() {
        guidePsDialogHotel = GuidePsDialogHotel(this)
        guidePsDialogHotel.fetchGuidePsPicData {
            guidePsDialogHotel.showGuideOpenPsDialog()
        }
    }

    private fun handleIntent(intent: Intent) {
        // Shortcut launches carry isShortcut and id. After a 2-second wait for discovery to fill
        // the grid, the host with that hostId is looked up among the current models and triggered.
        if (intent.getBooleanExtra("isShortcut", false)) {
            val id = intent.getStringExtra("id")
            id?.let {
                val str_start_up =
                    getString(com.xj.language.R.string.psstream_str_start_up)
                showLoadingDialog(str_start_up)
                // Posted on the main looper so the lookup and any connect run on the UI thread,
                // after the list has had time to update.
                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    dismissLoadingDialog()
                    val rv_main = mDataBind.rvMain
                    val models = rv_main.models
                    val first =
                        models?.firstOrNull { model ->
                            (model as HostsEntity).hostId == id
                        } as HostsEntity?
                    first?.let {
                        // Offline and unregistered hosts return early with a toast and skip the
                        // reset of isShortcut below.
                        if (it.state == "UNKNOWN") {
                            //在线数据找不到该hostId
                            Toaster.show(
                                getString(com.xj.language.R.string.psstream_state_not_online)
                            )
                            return@postDelayed
                        } else {
                            if (!it.isRegisteredHost()) {
                                Toaster.show(
                                    getString(com.xj.language.R.string.psstream_state_not_registered)
                                )
                                return@postDelayed
                            } else {
                                hostTriggered(it)
                            }
                        }
                    }
                    // Clears the flag on this Intent object, so a later handleIntent call with the
                    // same Intent does nothing.
                    intent.putExtra("isShortcut", false)
                }, 2000)
            }
        }
    }
}
