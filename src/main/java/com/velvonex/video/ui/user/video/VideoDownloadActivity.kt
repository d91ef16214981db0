/*
 * Shows the user's download list, paged from the "video/download" endpoint, and drives each row's
 * download: ordinary links through OkDownload tasks tagged by the md5 of the link, and M3U8 links
 * through MainApp.cacheManager items keyed the same way. Setup waits for the storage permission.
 * Without a network or a base path, the page shows only the list kept by DownloadListStore and
 * attaches no list actions. Each row bind checks local files to choose between a finished row with
 * a play button and a progress row, whose listeners push state back through updateProgress or
 * DownloadProgressListener. Manage mode depends on both the title's right text and the manageMode
 * flag; it lets rows be selected and deleted through "video/deldownload", and local files are
 * removed only after the server reports success.
 */
package com.velvonex.video.ui.user.video

import android.Manifest
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brilezo.R
import com.brilezo.base.AppPaths
import com.brilezo.base.BaseAPPActivity
import com.brilezo.base.MainApp
import com.brilezo.bean.DownloadVideoBean
import com.brilezo.http.ResponseDataBean
import com.brilezo.http.net.ActivityCallback
import com.brilezo.http.net.DownloadHelper
import com.brilezo.http.net.Md5Utils
import com.brilezo.http.net.RequestHelper
import com.brilezo.utils.DownloadListStore
import com.brilezo.utils.Logger
import com.brilezo.utils.NetworkUtils
import com.brilezo.utils.StringUtils
import com.brilezo.utils.ToastUtils2
import com.brilezo.utils.VideoPaths
import com.brilezo.utils.m3u8.CacheItem
import com.brilezo.utils.m3u8.listener.DownloadCallback
import com.brilezo.utils.glide.GlideLoader
import com.brilezo.utils.helper.LoadMoreFooter
import com.brilezo.utils.helper.LoadMoreHelper
import com.brilezo.utils.helper.StatusViewHelper
import com.brilezo.utils.m3u8.SpeedFormatter
import com.brilezo.video.SimplePlayerActivity
import com.brilezo.views.ConfirmDialog
import com.brilezo.views.StatusView
import com.lzy.okgo.db.DownloadManager
import com.lzy.okgo.model.Progress
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 下载管理页：列表展示已下载/下载中视频，支持管理模式、全选、批量删除及播放本地文件。
 */
class VideoDownloadActivity : BaseAPPActivity() {

    /** 进度条最大值，用于将 0~1 的进度映射到 0~progressMax */
    private val progressMax = 1000

    /** 当前列表页码，用于分页加载 */
    private var currentPage = 1

    /** 适配器，展示下载列表项 */
    private val adapter = DownloadAdapter(R.layout.item_video_download)

    /** 是否处于管理模式，显示复选框与底部删除栏 */
    private var manageMode = false

    /** 初始化视图，绑定标题与内容 */
    override fun initViews() {
        // The title views are bound before their texts are set. rightText starts blank, and the
        // manage click handler reacts only to "管理" or "取消", so the button does nothing until a
        // page response sets its label.
        setContentView(R.layout.activity_video_download)
        bindTitleViews()
        titleText.text = "我的下载"
        rightText.text = ""
    }

    /** 初始化数据，检查 SD 卡权限 */
    override fun initData() {
        // When write access is already granted, setup runs at once. Otherwise the request below
        // either runs setup or, on denial, shows a toast and closes the page, so setUpDownloadList
        // never runs without the permission.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setUpDownloadList()
            return
        }
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            setUpDownloadList()
                        } else {
                            ToastUtils.showShort(StringUtils.getStringRes(R.string.toast_no_sd_permission))
                            finish()
                        }
                    }
                })
    }

    /**
     * 设置下载列表：恢复下载管理、绑定 RecyclerView、管理按钮、刷新按钮、
     * 加载更多、长按删除、点击项、全选、删除。
     */
    private fun setUpDownloadList() {
        // The downloader is configured before OkDownload.restore and before any row can create a
        // task.
        DownloadHelper.configureDownloader(3)
        findViewById<RecyclerView>(R.id.rv_downloadList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_downloadList).itemAnimator = DefaultItemAnimator()
        // Restores the tasks recorded by DownloadManager into OkDownload, so bindTaskListener and
        // toggleTask can find an earlier task by the md5 tag of its link instead of creating a new
        // one.
        OkDownload.restore(DownloadManager.getInstance().all)
        findViewById<RecyclerView>(R.id.rv_downloadList).adapter = adapter

        // Offline or without a base path, only the list saved by DownloadListStore is shown and
        // the method returns early: no manage toggle, refresh, paging, long-press delete,
        // selection or batch-delete handlers are attached, and no request is sent.
        if (!NetworkUtils.isConnected(this) || StringUtils.isBlank(AppPaths.basePath)) {
            rightText.text = ""
            val cachedList = DownloadListStore.getDownloadList()
            adapter.setNewData(cachedList)
            if (cachedList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            }
            return
        }

        // The label itself drives the toggle: "管理" enters manage mode and "取消" leaves it.
        // requestPage and exitManageMode rewrite this label, which changes what the next click
        // does. notifyDataSetChanged makes every row rebind and show or hide its selection box
        // from manageMode.
        rightText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (rightText.text == "管理") {
                    rightText.text = "取消"
                    setManagerVisible(true)
                    manageMode = true
                } else if (rightText.text == "取消") {
                    rightText.text = "管理"
                    setManagerVisible(false)
                    manageMode = false
                }
                adapter.notifyDataSetChanged()
            }
        })

        // Retrying from the error state reloads page 1, which also resets currentPage inside
        // requestPage.
        findViewById<StatusView>(R.id.status_view).setOnRefreshClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requestPage(1)
            }
        })

        adapter.setLoadMoreView(LoadMoreFooter())
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // currentPage is advanced before the request, and requestPage stores the same
                // value again. A later reload of page 1 resets it.
                currentPage += 1
                requestPage(currentPage)
            }
        }, findViewById<RecyclerView>(R.id.rv_downloadList))

        adapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                // A long press works in either mode and deletes only this row, no matter what is
                // selected in manage mode.
                val item = adapter.data[position] as DownloadVideoBean
                val confirmDialog = ConfirmDialog(this@VideoDownloadActivity)
                confirmDialog.show()
                confirmDialog.setCanceledOnTouchOutside(true)
                confirmDialog.setTitleText("提示")
                confirmDialog.setContentText("确认删除？")
                confirmDialog.setCancelText("取消")
                confirmDialog.setConfirmText("确定")
                // Only a confirm does anything. onCancel and onGoBuy are required by the listener
                // interface and left empty.
                confirmDialog.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        deleteRemote(item)
                    }

                    override fun onCancel() {}

                    override fun onGoBuy() {}
                })
                return true
            }
        })

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.data[position] as DownloadVideoBean
                // Outside manage mode a row click does nothing, and playback goes through the
                // row's play button. The checkbox on the clicked view is set directly instead of
                // rebinding the row, and then the delete label is recounted.
                if (manageMode) {
                    item.isSelected = !item.isSelected
                    val checkBox = view.findViewById<CheckBox>(R.id.cb_checkItem)
                    checkBox.isChecked = item.isSelected
                    updateDeleteCount()
                }
            }
        })

        // The first page is requested after the list handlers are attached. Its response arrives
        // asynchronously, after the select-all and delete handlers below are in place.
        requestPage(1)

        findViewById<CheckBox>(R.id.cb_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A CheckBox toggles itself before its click listener runs, so isChecked is
                // already the new state: checking selects every loaded row, and unchecking clears
                // them all.
                val checkBox = findViewById<CheckBox>(R.id.cb_all)
                selectAll(checkBox.isChecked)
            }
        })

        findViewById<TextView>(R.id.tv_del).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The ids are read when the delete button is pressed and captured for the dialog's
                // confirm handler. An empty result means nothing is selected, so no dialog opens.
                val ids = getSelectedIds()
                if (StringUtils.isBlank(ids)) {
                    ToastUtils2.showToast("请至少选择一个")
                    return
                }
                val confirmDialog = ConfirmDialog(this@VideoDownloadActivity)
                confirmDialog.show()
                confirmDialog.setCanceledOnTouchOutside(true)
                confirmDialog.setTitleText("提示")
                confirmDialog.setContentText("确认删除？")
                confirmDialog.setCancelText("取消")
                confirmDialog.setConfirmText("确定")
                confirmDialog.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        deleteBatch(ids)
                    }

                    override fun onCancel() {}

                    override fun onGoBuy() {}
                })
            }
        })
    }

    /**
     * 获取当前列表中已选中项的 ID，用逗号拼接。
     *
     * @return 逗号分隔的 ID 字符串，无选中时返回空串
     */
    private fun getSelectedIds(): String {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_downloadList)
        val adapter = recyclerView.adapter
        if (adapter != null) {
            val list = (adapter as DownloadAdapter).data
            val sb = StringBuilder()
            for (item in list) {
                if (item.isSelected) {
                    // Each selected id is followed by a comma, and the last comma is cut off
                    // below. Ids 12 and 7 give "12,7," and then "12,7". A single id 5 gives "5,"
                    // and then "5". With no selection the length is 0 and the empty string is
                    // returned.
                    sb.append(item.id).append(",")
                }
            }
            if (sb.length < 2) {
                return ""
            }
            return sb.substring(0, sb.length - 1)
        }
        return ""
    }

    /**
     * 获取当前列表中已选中的条目列表。
     *
     * @return 选中的 DownloadVideoBean 列表
     */
    private fun getSelectedBeans(): List<DownloadVideoBean> {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_downloadList)
        val adapter = recyclerView.adapter
        if (adapter != null) {
            val list = (adapter as DownloadAdapter).data
            // A new list is returned, so later changes to the adapter data do not alter it.
            // deleteBatch relies on this snapshot.
            val selected = ArrayList<DownloadVideoBean>()
            for (item in list) {
                if (item.isSelected) {
                    selected.add(item)
                }
            }
            return selected
        }
        return ArrayList()
    }

    /**
     * 全选或取消全选，并刷新列表与底部删除按钮文案。
     *
     * @param selectAll true 全选，false 取消全选
     */
    private fun selectAll(selectAll: Boolean) {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_downloadList)
        val adapter = recyclerView.adapter
        if (adapter != null) {
            var count = 0
            val list = (adapter as DownloadAdapter).data
            // Every row is set the same way, so count ends as the size of the loaded list. With 8
            // rows loaded, select-all shows "删除(8)".
            for (item in list) {
                item.isSelected = selectAll
                count++
            }
            // Rebinding every row updates its checkbox from isSelected. The select-all box's own
            // label flips between "取消全选" and "全选".
            adapter.notifyDataSetChanged()
            if (selectAll) {
                findViewById<TextView>(R.id.tv_del).text = "删除($count)"
                findViewById<CheckBox>(R.id.cb_all).text = "取消全选"
            } else {
                findViewById<TextView>(R.id.tv_del).text = "删除"
                findViewById<CheckBox>(R.id.cb_all).text = "全选"
            }
        }
    }

    /**
     * 根据当前选中项数量更新底部「删除(n)」的文案。
     */
    private fun updateDeleteCount() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_downloadList)
        val adapter = recyclerView.adapter
        if (adapter != null) {
            var count = 0
            val list = (adapter as DownloadAdapter).data
            // Only flagged rows among those loaded so far are counted. A count of zero drops the
            // number from the label.
            for (item in list) {
                if (item.isSelected) {
                    count++
                }
            }
            if (count != 0) {
                findViewById<TextView>(R.id.tv_del).text = "删除($count)"
            } else {
                findViewById<TextView>(R.id.tv_del).text = "删除"
            }
        }
    }

    /** 退出管理模式：隐藏底部栏、恢复列表为非选中状态 */
    private fun exitManageMode() {
        // Blanking the manage label makes the toggle do nothing until a later non-empty response
        // sets "管理" again. requestPage calls this when the first page is empty. The bar is hidden
        // and manageMode cleared before notifyDataSetChanged, so the rebind hides every row's
        // selection box.
        rightText.text = ""
        setManagerVisible(false)
        manageMode = false
        adapter.notifyDataSetChanged()
    }

    /**
     * 显示或隐藏底部管理栏。
     *
     * @param visible true 显示，false 隐藏
     */
    private fun setManagerVisible(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.ll_manager).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_manager).visibility = View.GONE
        }
    }

    /**
     * 给已存在的下载任务绑定监听，更新进度与状态 UI；任务不存在时重置为未开始的显示。
     *
     * @param item 列表项
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param progressBar 进度条
     * @param status 状态文案
     * @param playButton 播放按钮
     */
    private fun bindTaskListener(item: DownloadVideoBean, layout: RelativeLayout, btn: CheckBox,
                                 progressBar: ProgressBar, status: TextView, playButton: TextView) {
        // Looks up an existing task by the md5 of the link, the same tag used by toggleTask and by
        // the restore in setUpDownloadList. This method never creates a task.
        val task: DownloadTask? = OkDownload.getInstance().getTask(Md5Utils.md5(item.videoLink))
        if (task != null) {
            val md5 = Md5Utils.md5(item.videoLink)
            val tempName = md5 + "temp"
            // The listener carries the same md5 tag. Every bind of a row with an existing task
            // registers a listener tied to that row's views.
            task.register(object : DownloadListener(Md5Utils.md5(item.videoLink)) {
                override fun onFinish(t: File?, progress: Progress?) {
                    handleFinish(t, progress)
                }

                override fun onRemove(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "remove")
                }

                override fun onError(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "error")
                }

                override fun onStart(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "start")
                }

                private fun handleFinish(t: File?, progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "finish")
                    try {
                        // On finish, the downloaded file is renamed to the md5 of the link, which
                        // is the value the play button passes as "path". The leftover md5 + "temp"
                        // file is then deleted, and any failure is only printed.
                        FileUtils.rename(t, md5)
                        FileUtils.delete(VideoPaths.buildUrlPath(tempName))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onProgress(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", progress?.currentSize.toString())
                    try {
                        // The row update is posted through runOnUiThread, and any exception thrown
                        // while posting is ignored.
                        runOnUiThread { updateProgress(item, task, layout, btn, progressBar, status, playButton) }
                    } catch (e: Exception) {
                    }
                }
            })
        } else {
            // With no task yet, the row shows the not-started state: checked, an empty bar and a
            // blank status. The first tap on the status box then goes through toggleTask to
            // startDownload.
            btn.isChecked = true
            progressBar.progress = 0
            status.text = ""
        }
    }

    /**
     * 创建并启动下载任务，注册进度与完成回调以更新 UI。
     *
     * @param item 列表项
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param status 状态文案
     * @param progressBar 进度条
     * @param playButton 播放按钮
     */
    private fun startDownload(item: DownloadVideoBean, layout: RelativeLayout, btn: CheckBox, status: TextView, progressBar: ProgressBar, playButton: TextView) {
        // A null task from DownloadHelper.createDownloadTask means nothing starts and the row
        // keeps its current display.
        val task: DownloadTask? = DownloadHelper.createDownloadTask(item.videoLink)
        if (task != null) {
            val md5 = Md5Utils.md5(item.videoLink)
            val tempName = md5 + "temp"
            // The task is restarted before the listener is attached. The listener handles finish
            // and progress the same way as bindTaskListener, using the md5 and temp name computed
            // above.
            task.restart()
            task.register(object : DownloadListener(Md5Utils.md5(item.videoLink)) {
                override fun onFinish(t: File?, progress: Progress?) {
                    handleFinish(t, progress)
                }

                override fun onRemove(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "remove")
                }

                override fun onError(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "error")
                }

                override fun onStart(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "start")
                }

                private fun handleFinish(t: File?, progress: Progress?) {
                    Logger.log(item.videoLink + "-->", "finish")
                    try {
                        FileUtils.rename(t, md5)
                        FileUtils.delete(VideoPaths.buildUrlPath(tempName))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onProgress(progress: Progress?) {
                    Logger.log(item.videoLink + "-->", progress?.currentSize.toString())
                    try {
                        runOnUiThread { updateProgress(item, task, layout, btn, progressBar, status, playButton) }
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    /**
     * 切换任务状态：未开始/已暂停→开始，正在下载→暂停，失败→重启；无任务时创建并启动。
     *
     * @param item 列表项
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param status 状态文案
     * @param progress 进度条
     * @param playButton 播放按钮
     */
    private fun toggleTask(item: DownloadVideoBean, layout: RelativeLayout, btn: CheckBox, status: TextView, progress: ProgressBar, playButton: TextView) {
        // The action depends on the task's current Progress status, not on the checkbox, because
        // the checkbox has already toggled itself when the click arrives.
        val task: DownloadTask? = OkDownload.getInstance().getTask(Md5Utils.md5(item.videoLink))
        if (task != null) {
            Logger.log("status--->" + task.progress.status)
            // NONE and PAUSE start the task, LOADING pauses it and ERROR restarts it. WAITING and
            // FINISH do nothing. The checkbox's own toggle is overwritten when a registered
            // listener next reports progress through updateProgress.
            when (task.progress.status) {
                Progress.NONE -> task.start()
                Progress.LOADING -> task.pause()
                Progress.PAUSE -> task.start()
                Progress.ERROR -> task.restart()
            }
        } else {
            startDownload(item, layout, btn, status, progress, playButton)
        }
    }

    /**
     * 分页请求下载列表接口，更新适配器并处理空状态与加载更多。
     *
     * @param page 页码，1 为首页
     */
    private fun requestPage(page: Int) {
        // The loading state is shown for every page, load-more pages included.
        StatusViewHelper.showLoading(findViewById(R.id.status_view))
        // Storing the page here means that a refresh or a delete which asks for page 1 makes the
        // next load-more request page 2.
        currentPage = page
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        RequestHelper.postWithToken("video/download", params)
                .tag(this@VideoDownloadActivity)
                .execute(object : ActivityCallback<ResponseDataBean<ArrayList<DownloadVideoBean>>>() {
                    /**
                     * 请求成功：刷新列表、更新加载状态与空布局/管理按钮显示。
                     *
                     * @param result 接口返回的 data 列表
                     */
                    override fun handleSuccess(result: ResponseDataBean<ArrayList<DownloadVideoBean>>?) {
                        // A null result leaves dataList null, and that is handled the same as an
                        // empty list.
                        findViewById<StatusView>(R.id.status_view).hide()
                        val dataList = result?.data
                        refreshAdapter(dataList, page)
                        // Counted on the refreshed list, so rows deleted meanwhile no longer count.
                        updateDeleteCount()
                        // Only an empty first page counts as an empty list: the empty layout is
                        // shown and manage mode is left. An empty later page takes the else
                        // branch, which keeps the loaded rows.
                        if (page == 1 && (dataList == null || dataList.size == 0)) {
                            rightText.text = ""
                            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                            exitManageMode()
                        } else {
                            // Any other result turns the manage toggle back on by setting its
                            // label to "管理", whatever manageMode currently is.
                            rightText.text = "管理"
                            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                        }
                    }

                    /**
                     * 请求失败即展示网络错误状态（可点击重试）并提示错误信息。
                     *
                     * @param code 错误码
                     * @param msg 错误信息
                     */
                    override fun handleFailure(code: Int, msg: String?) {
                        // A failure on the first load or on a load-more both switch the status
                        // view to its error state, and its retry asks for page 1.
                        StatusViewHelper.showError(findViewById(R.id.status_view))
                        ToastUtils2.showToast(msg)
                    }
                })
    }

    /**
     * 调用删除下载接口，成功后删除本地文件/缓存并刷新列表。
     *
     * @param item 要删除的列表项
     */
    private fun deleteRemote(item: DownloadVideoBean) {
        val params = HashMap<String, String>()
        // The server delete comes first. If it fails, local files and cache entries are left
        // untouched.
        params["id"] = item.id
        RequestHelper.postWithToken("video/deldownload", params)
                .tag(this@VideoDownloadActivity)
                .execute(object : ActivityCallback<ResponseDataBean<Any>>(this@VideoDownloadActivity) {
                    override fun handleSuccess(result: ResponseDataBean<Any>?) {
                        ToastUtils2.showToast("删除成功")
                        // M3U8 links keep their data under buildAdPath and in cacheManager under
                        // the md5 key. Other links keep a hashed file plus an md5 + "temp" file,
                        // and both are deleted.
                        if (VideoPaths.isM3u8(item.videoLink)) {
                            FileUtils.delete(VideoPaths.buildAdPath(item.videoLink))
                            MainApp.cacheManager.remove(Md5Utils.md5(item.videoLink))
                        } else {
                            FileUtils.delete(VideoPaths.buildHashedUrlPath(item.videoLink))
                            FileUtils.delete(VideoPaths.buildUrlPath(Md5Utils.md5(item.videoLink) + "temp"))
                        }
                        // After page 1 is reloaded, the item is also removed from
                        // DownloadListStore, so the offline list shown without a network no longer
                        // contains it.
                        requestPage(1)
                        DownloadListStore.removeDownload(item)
                    }

                    override fun handleFailure(code: Int, msg: String?) {
                        ToastUtils2.showToast(msg)
                    }
                })
    }

    /**
     * 批量删除：调用删除下载接口（ids 逗号分隔），成功后删除选中项本地文件并刷新列表。
     *
     * @param ids 要删除的 ID 列表，逗号分隔
     */
    private fun deleteBatch(ids: String) {
        val params = HashMap<String, String>()
        params["id"] = ids
        // The selected beans are captured before the request. On success, the files removed
        // therefore match the ids that were sent, even if requestPage replaces the adapter data in
        // the meantime.
        val selected = getSelectedBeans()
        RequestHelper.postWithToken("video/deldownload", params)
                .tag(this@VideoDownloadActivity)
                .execute(object : ActivityCallback<ResponseDataBean<Any>>(this@VideoDownloadActivity) {
                    override fun handleSuccess(result: ResponseDataBean<Any>?) {
                        ToastUtils2.showToast("删除成功")
                        // Each selected item gets the same local cleanup as in deleteRemote. Page
                        // 1 is reloaded once for the whole batch.
                        for (item in selected) {
                            if (VideoPaths.isM3u8(item.videoLink)) {
                                FileUtils.delete(VideoPaths.buildAdPath(item.videoLink))
                                MainApp.cacheManager.remove(Md5Utils.md5(item.videoLink))
                            } else {
                                FileUtils.delete(VideoPaths.buildHashedUrlPath(item.videoLink))
                                FileUtils.delete(VideoPaths.buildUrlPath(Md5Utils.md5(item.videoLink) + "temp"))
                            }
                            DownloadListStore.removeDownload(item)
                        }
                        requestPage(1)
                    }

                    override fun handleFailure(code: Int, msg: String?) {
                        ToastUtils2.showToast(msg)
                    }
                })
    }

    /**
     * 将分页数据交给 LoadMoreHelper 更新到适配器。
     *
     * @param dataList 当前页数据列表
     * @param page 页码
     */
    private fun refreshAdapter(dataList: ArrayList<DownloadVideoBean>?, page: Int) {
        LoadMoreHelper.updateList(page, dataList, adapter)
    }

    /** 回到页面时刷新列表 */
    override fun onResume() {
        super.onResume()
        // Rebinding every row re-runs the file checks in DownloadAdapter.bind. A download that
        // finished while the page was hidden then shows as complete.
        adapter.notifyDataSetChanged()
    }

    /**
     * 根据任务当前状态更新列表项 UI（未开始/等待中/下载中/暂停/失败/完成）。
     *
     * @param item 列表项
     * @param task 下载任务
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param progressBar 进度条
     * @param status 状态文案
     * @param playButton 播放按钮
     */
    private fun updateProgress(item: DownloadVideoBean, task: DownloadTask, layout: RelativeLayout,
                               btn: CheckBox, progressBar: ProgressBar, status: TextView, playButton: TextView) {
        // fraction runs from 0 to 1 and is scaled twice, with truncation. A fraction of 0.375
        // gives 375 of progressMax 1000 for the bar and 37 for the percentage text.
        val progressValue = (progressMax * task.progress.fraction).toInt()
        val progressPct = (100 * task.progress.fraction).toInt()
        // The status checkbox is checked for NONE, PAUSE and FINISH, and unchecked while waiting,
        // loading or failed. Any status not listed leaves the row unchanged.
        when (task.progress.status) {
            Progress.NONE -> {
                layout.visibility = View.VISIBLE
                btn.isChecked = true
                progressBar.progress = progressValue
                status.text = ""
            }
            Progress.WAITING -> {
                layout.visibility = View.VISIBLE
                btn.isChecked = false
                progressBar.progress = progressValue
                status.text = "在队列中..."
            }
            Progress.LOADING -> {
                layout.visibility = View.VISIBLE
                btn.isChecked = false
                progressBar.progress = progressValue
                // Speed is divided by 1024 with integer division, so 204800 becomes 200 in the
                // label.
                val speedKb = task.progress.speed / 1024
                status.text = "正在下载 (" + progressPct + "%) " + speedKb + "Kb/s"
            }
            Progress.PAUSE -> {
                layout.visibility = View.VISIBLE
                btn.isChecked = true
                progressBar.progress = progressValue
                status.text = "已暂停 (" + progressPct + "%)"
            }
            Progress.ERROR -> {
                layout.visibility = View.VISIBLE
                btn.isChecked = false
                progressBar.progress = progressValue
                val speedKb = task.progress.speed / 1024
                status.text = "下载失败 (" + progressPct + "%) " + speedKb + "Kb/s"
            }
            Progress.FINISH -> {
                // Finished: the progress row is hidden and the play button shown. The item is also
                // added to DownloadListStore, so the offline list includes it.
                layout.visibility = View.GONE
                btn.isChecked = true
                progressBar.progress = progressValue
                status.text = "下载完成"
                playButton.visibility = View.VISIBLE
                DownloadListStore.addDownload(item)
            }
            else -> {
            }
        }
    }

    /** 本页通过 rxPermissions 申请权限 */
    override fun usesRxPermissions(): Boolean {
        // initData reads rxPermissions, and returning true declares that this page uses it.
        return true
    }

    /**
     * M3U8 缓存任务：点击状态按钮时暂停或恢复下载。
     *
     * @param item 列表项
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param status 状态文案
     * @param progress 进度条
     * @param playButton 播放按钮
     */
    private fun pauseOrResume(item: DownloadVideoBean, layout: RelativeLayout, btn: CheckBox,
                              status: TextView, progress: ProgressBar, playButton: TextView) {
        // The cache item is found or created by the md5 of the link, the same key used by
        // bindItem, deleteRemote and deleteBatch.
        val cacheItem = MainApp.cacheManager.getOrCreate(Md5Utils.md5(item.videoLink))
        // isChecked is the state the tap just chose. Checked pauses an active item, and unchecked
        // resumes an inactive one through trackTask. A tap that matches the item's current
        // activity changes nothing.
        if (btn.isChecked) {
            if (cacheItem.isActive()) {
                pauseItem(btn, cacheItem, status)
            }
        } else if (!cacheItem.isActive()) {
            trackTask(layout, btn, cacheItem, item, status, progress, playButton)
        }
    }

    /**
     * M3U8 缓存任务：根据当前状态初始化 UI（未运行时显示暂停，运行中则跟踪进度）。
     *
     * @param item 列表项
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param statusText 状态文案
     * @param progress 进度条
     * @param playButton 播放按钮
     */
    private fun bindItem(item: DownloadVideoBean, layout: RelativeLayout, btn: CheckBox,
                         statusText: TextView, progress: ProgressBar, playButton: TextView) {
        // On bind, an inactive item goes through pauseItem, which calls pause() and shows "已暂停".
        // An active item gets its progress row and a new listener through trackTask.
        val cacheItem = MainApp.cacheManager.getOrCreate(Md5Utils.md5(item.videoLink))
        if (!cacheItem.isActive()) {
            pauseItem(btn, cacheItem, statusText)
        } else {
            trackTask(layout, btn, cacheItem, item, statusText, progress, playButton)
        }
    }

    /**
     * 跟踪 M3U8 缓存任务：显示进度行并注册进度监听，完成时刷新状态与播放按钮。
     *
     * @param layout 进度行容器
     * @param btn 状态复选框
     * @param cacheItem 缓存任务
     * @param item 列表项
     * @param status 状态文案
     * @param progress 进度条
     * @param playButton 播放按钮
     */
    private fun trackTask(layout: RelativeLayout, btn: CheckBox, cacheItem: CacheItem, item: DownloadVideoBean,
                          status: TextView, progress: ProgressBar, playButton: TextView) {
        // Shows the progress row and unchecks the status box to mark the item running. It then
        // adds a DownloadProgressListener, keyed by the link, that updates these views.
        layout.visibility = View.VISIBLE
        btn.isChecked = false
        cacheItem.addListener(item.videoLink, DownloadProgressListener(cacheItem, layout, btn, status, progress, playButton, item))
    }

    /**
     * 暂停 M3U8 缓存任务并更新 UI 为「已暂停」。
     *
     * @param btn 状态复选框
     * @param cacheItem 缓存任务
     * @param status 状态文案
     */
    private fun pauseItem(btn: CheckBox, cacheItem: CacheItem, status: TextView) {
        // The status box is checked to mark the item stopped before pause() is called. The status
        // text shows no percentage.
        btn.isChecked = true
        cacheItem.pause()
        status.text = "已暂停"
    }

    /**
     * 下载列表适配器：展示封面、名称、时长、状态与播放按钮，支持管理模式复选与进度/状态绑定。
     */
    private inner class DownloadAdapter(resLayout: Int) : BaseQuickAdapter<DownloadVideoBean, BaseViewHolder>(resLayout) {

        override fun convert(helper: BaseViewHolder, item: DownloadVideoBean) {
            bind(helper, item)
        }

        protected fun bind(helper: BaseViewHolder, item: DownloadVideoBean) {
            // The selection column follows manageMode on every bind, and the checkbox follows the
            // item's isSelected. That is why notifyDataSetChanged is enough to switch modes or
            // apply select-all.
            val checkLayout = helper.getView<RelativeLayout>(R.id.rl_checkItem)
            val checkBox = helper.getView<CheckBox>(R.id.cb_checkItem)
            if (manageMode) {
                checkLayout.visibility = View.VISIBLE
            } else {
                checkLayout.visibility = View.GONE
            }
            checkBox.setChecked(item.isSelected)

            val imageView = helper.getView<ImageView>(R.id.iv_pic)
            GlideLoader.loadRounded(mContext, item.img, imageView, 3, R.drawable.cache750420)
            helper.setText(R.id.tv_name, item.name)
                    .setText(R.id.tv_time, item.duration)

            val cbStatus = helper.getView<CheckBox>(R.id.cb_downloadStatus)
            val pBar = helper.getView<ProgressBar>(R.id.progressBar)
            val tvPlay = helper.getView<TextView>(R.id.tv_play)

            val layout = helper.getView<RelativeLayout>(R.id.rl_check)
            // The bar's maximum is progressMax, 1000, which is the scale used by updateProgress
            // and DownloadProgressListener.
            pBar.setMax(progressMax)
            val tvStatus = helper.getView<TextView>(R.id.tv_status)

            // A download counts as complete in either of two cases. One is an M3U8 with no temp
            // file and an existing ad-path output. The other is a hashed path that exists and is a
            // regular file. If neither holds, the row is treated as unfinished.
            val isCacheComplete = !FileUtils.isFileExists(VideoPaths.buildM3u8TempPath(item.videoLink))
                    && FileUtils.isFileExists(VideoPaths.buildAdPath(item.videoLink))
            val cachedPath = VideoPaths.buildHashedUrlPath(item.videoLink)
            val isFileComplete = FileUtils.isFileExists(cachedPath) && FileUtils.isFile(cachedPath)

            if (!isCacheComplete && !isFileComplete) {
                // Unfinished rows start from a generic display: checked status, bar at 1 of 1000,
                // blank status and play hidden. The M3U8 or OkDownload binder below then replaces
                // this with the live state.
                cbStatus.setChecked(true)
                pBar.setProgress(1)
                tvStatus.setText("")
                tvPlay.setVisibility(View.GONE)
                layout.visibility = View.VISIBLE

                if (VideoPaths.isM3u8(item.videoLink)) {
                    bindItem(item, layout, cbStatus, tvStatus, pBar, tvPlay)
                } else {
                    bindTaskListener(item, layout, cbStatus, pBar, tvStatus, tvPlay)
                }

                // The status-box handler is set only for unfinished rows. Like the binders above,
                // it dispatches by link type.
                cbStatus.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (VideoPaths.isM3u8(item.videoLink)) {
                            pauseOrResume(item, layout, cbStatus, tvStatus, pBar, tvPlay)
                        } else {
                            toggleTask(item, layout, cbStatus, tvStatus, pBar, tvPlay)
                        }
                    }
                })

            } else {
                // Finished rows show a full bar and hide the progress row, and the item is added
                // to DownloadListStore on every bind.
                cbStatus.setChecked(true)
                pBar.setProgress(progressMax)
                tvStatus.setText("下载完成")
                tvPlay.setVisibility(View.VISIBLE)
                layout.visibility = View.GONE
                DownloadListStore.addDownload(item)
            }

            tvPlay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The play button is ignored in manage mode. SimplePlayerActivity receives the
                    // md5 of the link as "path", not a full file path.
                    if (!manageMode) {
                        val intent = Intent(this@VideoDownloadActivity, SimplePlayerActivity::class.java)
                        intent.putExtra("path", Md5Utils.md5(item.videoLink))
                        startActivity(intent)
                    }
                }
            })
        }
    }

    /**
     * M3U8 下载进度回调：根据 TS 进度与速度更新 UI，完成时加入本地列表并显示播放按钮。
     */
    private inner class DownloadProgressListener(
            private val task: CacheItem,
            private val layout: RelativeLayout,
            private val btn: CheckBox,
            private val statusText: TextView,
            private val progress: ProgressBar,
            private val playButton: TextView,
            private val item: DownloadVideoBean
    ) : DownloadCallback {

        /**
         * Holds the byte count from the previous onSpeedUpdate call. It stays 0 until the first
         * report arrives.
         */
        private var lastBytes: Long = 0
        /**
         * fileSize and totalTs come from onTsProgress. Together they estimate the total size as
         * segment size times segment count.
         */
        private var fileSize: Long = 0
        private var totalTs: Int = 0

        override fun onStart() {
            Logger.log(task.key() + "开始下载")
        }

        override fun onTsProgress(itemFileSize: Long, totalTs: Int, curTs: Int) {
            Logger.log(task.key() + "下载中.....itemFileSize=" + itemFileSize + "\ttotalTs=" + totalTs + "\tcurTs=" + curTs)
            // The latest values replace earlier ones, and onSpeedUpdate reads them for its
            // estimate.
            this.fileSize = itemFileSize
            this.totalTs = totalTs
        }

        override fun onSpeedUpdate(bytes: Long) {
            // Speed is the growth since the previous report, labelled per second. The first report
            // only seeds lastBytes, and a report with no growth shows nothing. lastBytes is
            // updated in every case.
            if (bytes - lastBytes > 0 && lastBytes > 0) {
                val speed = SpeedFormatter.getInstance().format(bytes - lastBytes) + "/s"
                Logger.log(task.key() + speed)
                try {
                    runOnUiThread {
                        statusText.setText("正在下载 " + speed)
                        if (fileSize > 0 && totalTs > 0) {
                            // With fileSize 500000 and totalTs 200, the estimated total is
                            // 100000000, so 25000000 bytes gives 250 of 1000, which is 25%. The
                            // product is computed as a Long.
                            var pv = (bytes * progressMax / (totalTs * fileSize)).toInt()
                            // The estimate is capped at 990, so the bar never shows full before
                            // onFinish sets progressMax, and it is floored at 0. An estimate of
                            // 1050 shows as 990 and 99%.
                            if (pv > progressMax - 10) {
                                pv = progressMax - 10
                            }
                            if (pv < 0) {
                                pv = 0
                            }
                            progress.progress = pv
                            val pct = pv * 100 / progressMax
                            statusText.setText("正在下载(" + pct + "%) " + speed)
                        } else {
                            // Until segment info arrives, the bar stays at its placeholder value
                            // of 1, while the speed text is still shown.
                            progress.progress = 1
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            lastBytes = bytes
        }

        override fun onFinish() {
            Logger.log(task.key() + "---" + task.name())
            try {
                runOnUiThread {
                    // On the UI thread, the row switches to its completed form and the item is
                    // added to DownloadListStore, matching the FINISH case in updateProgress.
                    layout.visibility = View.GONE
                    btn.isChecked = true
                    statusText.setText("下载完成")
                    progress.progress = progressMax
                    playButton.visibility = View.VISIBLE
                    DownloadListStore.addDownload(item)
                }
            } catch (e: Exception) {
            }
        }

        override fun onError(e: Throwable) {
            // Errors are only logged. The row keeps its last speed and progress text.
            Logger.log(task.key() + "出错" + e)
        }
    }
}
