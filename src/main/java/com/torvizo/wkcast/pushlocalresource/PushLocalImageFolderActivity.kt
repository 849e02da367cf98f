/*
 * Shows one folder's pictures in a three-column grid built in code, with Glide loading each cell
 * from its file. The folder is picked by name from the folder list that LocalMediaManager posts on
 * the event bus, after a load that onResume starts. Tapping a cell casts that picture through
 * castToTv.
 */
package com.torvizo.wkcast.pushlocalresource

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.squareup.otto.Subscribe
import com.torvizo.wkcast.activity.BaseActionBarActivity
import com.torvizo.wkcast.device.media.ImageMedia
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.pushlocalresource.model.ResourceCategory.ResourceEntry

/**
 * The pictures of one folder, newest first; a tap casts the picture to the TV.
 */
class PushLocalImageFolderActivity : BaseActionBarActivity() {

    /**
     * Replaced whole by each folder event; both the adapter and the click handler index into it.
     */
    private var pictures: List<ResourceEntry> = ArrayList()
    private lateinit var folderName: String
    private val adapter = PictureAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        folderName = intent.getStringExtra(FOLDER_NAME).orEmpty()
        title = folderName
        val grid = GridView(this)
        grid.numColumns = COLUMNS
        // The spacing is in raw pixels, not dp.
        grid.horizontalSpacing = 4
        grid.verticalSpacing = 4
        grid.adapter = adapter
        grid.setOnItemClickListener { _, _, position, _ ->
            castToTv(this, ImageMedia(localUrl(pictures[position].path)))
        }
        setContentView(grid)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getInstance().register(this)
        // Reloads on every resume, so pictures added while the screen was away appear; the event
        // is heard only while this screen is registered.
        LocalMediaManager.getInstance().loadFolders(this, true)
    }

    override fun onPause() {
        EventBus.getInstance().unregister(this)
        super.onPause()
    }

    @Subscribe
    fun onFolders(event: LocalMediaManager.FolderListEvent) {
        // An event without folders, or without this folder, leaves the shown pictures as they
        // were.
        val folder = event.folders?.firstOrNull { it.name == folderName } ?: return
        pictures = folder.items
        adapter.notifyDataSetChanged()
    }

    private inner class PictureAdapter : BaseAdapter() {
        override fun getCount(): Int = pictures.size

        override fun getItem(position: Int): Any = pictures[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled cell when there is one, and builds and styles a new one only
            // otherwise.
            val view = convertView as ImageView? ?: ImageView(this@PushLocalImageFolderActivity).apply {
                // The cell height is 110 dp in pixels, for example 275 at density 2.5.
                layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (CELL_DP * resources.displayMetrics.density).toInt())
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(PLACEHOLDER_COLOR)
            }
            // Loading into a reused view replaces its earlier request, so a fast scroll does not
            // leave a stale picture in the cell.
            Glide.with(this@PushLocalImageFolderActivity).load(pictures[position].file).into(view)
            return view
        }
    }

    companion object {
        private const val FOLDER_NAME = "folder_name"
        private const val COLUMNS = 3
        private const val CELL_DP = 110
        private const val PLACEHOLDER_COLOR = 0xFFE0E0E0.toInt()

        @JvmStatic
        fun start(activity: Activity, folderName: String) {
            // The folder name travels as an extra, and onCreate reads it back for the title and
            // for matching the folder.
            activity.startActivity(Intent(activity, PushLocalImageFolderActivity::class.java).putExtra(FOLDER_NAME, folderName))
        }
    }
}
