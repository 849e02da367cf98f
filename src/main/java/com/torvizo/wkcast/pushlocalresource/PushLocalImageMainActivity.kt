/*
 * Shows the device's local media folders as a grid in which each cell holds the folder name, its
 * item count and a cover taken from the folder's first item. On each resume the activity registers
 * on the event bus and asks LocalMediaManager to load folders. The result arrives later as a
 * FolderListEvent in the subscriber, which replaces the shared mediaFolders list, refreshes the
 * adapter and switches the view state. GridAdapter reads mediaFolders directly, so the list and
 * the adapter must change together. Tapping a cell opens PushLocalImageFolderActivity for that
 * folder's name.
 */
package com.torvizo.wkcast.pushlocalresource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.torvizo.wkcast.activity.BaseActionBarActivity
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.pushlocalresource.model.ResourceCategory
import com.torvizo.wkcast.util.PreferenceStore
import com.torvizo.wkcast.widget.EmptyRelativeLayout
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.squareup.otto.Subscribe

@Route(path = "/page/localimage")
class PushLocalImageMainActivity : BaseActionBarActivity() {

    private lateinit var emptyLayout: EmptyRelativeLayout
    private lateinit var gridView: GridView
    private lateinit var loadingProgress: LinearLayout

    private lateinit var adapter: GridAdapter
    private lateinit var inflater: LayoutInflater

    /**
     * setViewState compares against these codes and shows exactly one of the spinner, the grid or
     * the empty hint.
     */
    private var viewStateLoading = 0
    private val viewStateFinish = 1
    private val viewStateNoData = 2

    /**
     * Shared with GridAdapter and the click listener, and swapped as a whole when an event
     * arrives, so the adapter must be notified after each swap.
     */
    private var mediaFolders: List<ResourceCategory> = ArrayList()
    private lateinit var immersionBar: ImmersionBar;

    private fun setViewState(state: Int) {
        if (state == viewStateLoading) {
            loadingProgress.visibility = View.VISIBLE
            gridView.visibility = View.GONE
            emptyLayout.visibility = View.GONE
        } else if (state == viewStateFinish) {
            loadingProgress.visibility = View.GONE
            gridView.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        } else if (state == viewStateNoData) {
            loadingProgress.visibility = View.GONE
            gridView.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        }
    }

    override fun getPageName(): String {
        return getString(R.string.local_pic_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.local_pic_title)
        setContentView(R.layout.activity_local_image_main)
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.colorPrimary);
        immersionBar.statusBarAlpha(0f);
        immersionBar.statusBarDarkFont(true, 0.2f);
        immersionBar.supportActionBar(true);
        immersionBar.init();
        emptyLayout = findViewById(R.id.push_media_empty)

        gridView = findViewById(R.id.forscreen_gridview)
        loadingProgress = findViewById(R.id.forscreen_loading_progress)

        adapter = GridAdapter()
        gridView.adapter = adapter
        gridView.onItemClickListener = gridItemClickListener
        inflater = LayoutInflater.from(this@PushLocalImageMainActivity)
        // The screen stays on the spinner until the first FolderListEvent is handled.
        setViewState(viewStateLoading)
        emptyLayout.setHintText(R.string.push_image_empty_hint)
        PreferenceStore.increaseLocalPlayPopupTimes(this@PushLocalImageMainActivity)
    }

    override fun onDestroy() {
        // ImmersionBar 3 lets go of the screen by itself when it is destroyed.
        super.onDestroy()
    }

    override fun onPause() {
        // Unregistering here means folder events posted while the activity is in the background
        // are not delivered to it.
        EventBus.getInstance().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registering before the load request lets a result posted during loadFolders reach the
        // subscriber.
        EventBus.getInstance().register(this)
        LocalMediaManager.getInstance().loadFolders(this@PushLocalImageMainActivity, false)
    }

    @Subscribe
    fun requestMediaStoreImageData(mediaStoreImageEvent: LocalMediaManager.FolderListEvent) {
        // A result can still be delivered while the activity is finishing, so views are not
        // touched then.
        if (!isActivityAlive()) {
            return
        }
        val data = mediaStoreImageEvent.folders
        // A null folder list keeps the previous list and view state.
        if (null != data) {
            mediaFolders = data
            adapter.notifyDataSetChanged()
            setViewState(viewStateFinish)
        }
        // The empty hint is shown only for a non-refresh event that leaves no folders. For
        // example, an event with an empty list and refresh false first switches to the grid and
        // then to the empty hint, while the same event with refresh true leaves an empty grid.
        if (!mediaStoreImageEvent.refresh && mediaFolders.isEmpty()) {
            setViewState(viewStateNoData)
        }
    }

    private inner class GridAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mediaFolders.size
        }

        override fun getItem(position: Int): Any {
            return mediaFolders[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when a
         * new cell is inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var retView: View? = convertView
            if (null == retView) {
                retView = inflater.inflate(R.layout.forscreen_grid_item, parent, false)
                val vh = ViewHolder()
                vh.folderName = retView.findViewById(R.id.forscreen_grid_item_foldername)
                vh.fileCount = retView.findViewById(R.id.forscreen_grid_item_filecount)
                vh.bigImage = retView.findViewById(R.id.forscreen_grid_item_image0)
                retView.tag = vh
            }
            val item = mediaFolders[position]
            val vh = retView?.tag as ViewHolder

            /*Folder name*/
            vh.folderName.text = item.name

            /*File count*/
            vh.fileCount.text = String.format(getString(R.string.bracket), item.items.size.toString())

            // A recycled cell may still show another folder's cover, and clearing it keeps empty
            // folders, or videos with no thumbnail, blank.
            vh.bigImage.setImageDrawable(null)
            if (item.items.size > 0) {
                val cover = item.items[0]
                // The cover type is judged by substring match on the MIME type. Images load from
                // the item's label as a file URI, while videos load a thumbnail file that may be
                // null.
                if (cover.mimeType.contains("image")) {
                    Glide.with(this@PushLocalImageMainActivity).load("file://" + cover.label).into(vh.bigImage)
                } else if (cover.mimeType.contains("video")) {
                    val thumbnailFile = LocalMediaManager.getVideoThumbnailFile(this@PushLocalImageMainActivity, cover.path)
                    thumbnailFile?.let { Glide.with(this@PushLocalImageMainActivity).load(it).into(vh.bigImage) };
                }

            }
            return retView
        }

        private inner class ViewHolder {
            lateinit var folderName: TextView
            lateinit var fileCount: TextView
            lateinit var bigImage: ImageView
        }
    }

    /**
     * The tapped position indexes mediaFolders, and only the folder's name is passed to the next
     * screen.
     */
    private val gridItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (!isActivityAlive() && mediaFolders.size > position) {
                return
            }
            val item = mediaFolders[position]
            PushLocalImageFolderActivity.start(this@PushLocalImageMainActivity, item.name)
        }
    }

}
