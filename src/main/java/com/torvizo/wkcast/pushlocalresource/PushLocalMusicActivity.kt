/*
 * Lists the phone's songs by name and casts the one that is tapped. A media scan is requested at
 * creation, and the type scan runs only while the screen is resumed. The scan's progress events
 * fill two lists that stay index-aligned: songs for casting, and the adapter for the names shown.
 */
package com.torvizo.wkcast.pushlocalresource

import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alibaba.android.arouter.facade.annotation.Route
import com.squareup.otto.Subscribe
import com.torvizo.wkcast.activity.BaseActionBarActivity
import com.torvizo.wkcast.device.media.ExtendedMedia
import com.torvizo.wkcast.event.EventBus
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.pushlocalresource.model.LocalFileItem

/**
 * The phone's music, as the file-type scan finds it; a tap casts the song to the TV.
 */
@Route(path = "/page/localmusic")
class PushLocalMusicActivity : BaseActionBarActivity() {

    private val songs = ArrayList<LocalFileItem>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.local_music_title)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = ListView(this)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val song = songs[position]
            // The MIME type comes from the extension, for example MP3 gives audio/mpeg; audio/mpeg
            // is also used when the extension is unknown.
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(song.fileType.lowercase()) ?: "audio/mpeg"
            // The title drops the last extension, for example Song.mp3 becomes Song; a name
            // without a dot stays whole.
            castToTv(this, ExtendedMedia(localUrl(song.path), mimeType, song.name, song.name.substringBeforeLast('.')))
        }
        setContentView(list)
        // Files added since the last system scan get into the MediaStore, where the scan looks.
        LocalMediaManager.getInstance().requestMediaScan(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getInstance().register(this)
        LocalMediaManager.getInstance().startTypeScan(this)
    }

    override fun onPause() {
        // The scan is cancelled before unregistering. Resuming starts a new scan, and the songs it
        // sends again are skipped below.
        LocalMediaManager.getInstance().cancelTypeScan()
        EventBus.getInstance().unregister(this)
        super.onPause()
    }

    @Subscribe
    fun onScanned(progress: LocalMediaManager.TypeScanProgress) {
        // Finished events and events of other types are ignored.
        if (progress.finished || progress.type != MUSIC) {
            return
        }
        for (song in progress.files) {
            // Skips songs already listed, which a rescan after resuming sends again.
            if (!songs.contains(song)) {
                songs.add(song)
                adapter.add(song.name)
            }
        }
    }

    private companion object {
        /** The type of pushfiletype.json that holds the music. */
        const val MUSIC = "MUSIC"
    }
}
