/*
 * Builds the series detail page, the player's episode dialog and settings menu, and tears the
 * player down, working directly on MainActivity's fields. It also saves watch progress to the
 * local library and the account, and starts or resets the background load of related works.
 * openSeries clears the related-list fields, requestEpisodeLoad sets them, and showDetailPage
 * reads them to choose which section to show. Lower-level helpers decode projection mesh boxes,
 * adjust subtitle cue sizes and styles, read whole files into memory, and provide index, range,
 * clamping, comparison and validation checks that throw with formatted messages.
 */
@file:JvmName("SeriesViewsKt")

package app.series

import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.util.ParsableBitArray
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
import app.account.AccountHistory
import app.account.BackupProgress
import app.account.DanmakuMode
import app.account.FunctionDispatch
import app.account.ItemComparator
import app.account.DanmakuSpeed
import app.account.PlaybackSpeeds
import app.account.FrameMode
import app.account.AccountState
import app.account.PositionState
import app.account.RelatedEntry
import app.account.Series
import app.account.TitleParser
import app.account.VideoQualities
import app.actions.ActivityActionTask
import app.actions.ActionRunner
import app.actions.ClickAction
import app.actions.ButtonAction
import app.actions.DataMergeAction
import app.actions.ErrorHandler
import app.actions.FavoriteRelatedAction
import app.actions.LambdaMapper
import app.actions.MainConsumer
import app.actions.MainScreens
import app.actions.MultiActionTask
import app.actions.PlaybackModeTask
import app.actions.PlaybackSpeedTask
import app.actions.PostedTask
import app.actions.RestoreFocusTask
import app.actions.SearchResultHandler
import app.actions.SettingsChangeListener
import app.actions.TaskRunnable
import app.actions.UiTask
import com.google.common.base.Strings.lenientFormat
import app.catalog.CatalogUtil
import app.choice.ChoiceGroupView
import app.choice.ChoiceItem
import app.choice.ChoiceItemView
import app.choice.DismissListener
import app.choice.EpisodeListView
import app.choice.RequestBuilder
import app.dialog.ActionButton
import app.dialog.ButtonSize
import app.dialog.SectionHeaderView
import app.dialog.BezelStyle
import app.dialog.ButtonStyles
import app.home.ScrollSettleTask
import app.home.ShelfItem
import app.home.ShelfRow
import app.home.RelatedListView
import app.home.Shelf
import app.home.WatchEntry
import app.media.ActionRunnable
import app.playback.PlaybackControls
import app.screens.PlayerScreens
import app.ui.ActivityUtils
import com.welrevel.star.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.Socket
import java.util.Spliterator
import java.util.Spliterators
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Stream
import java.util.stream.StreamSupport
import java.util.zip.Inflater
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.ln
import okio.Sink
import okio.Source
import okio.sink
import okio.source
import org.jsoup.helper.ValidationException
import org.jsoup.nodes.Node
import org.jsoup.nodes.NodeIterator

/**
 * Nullable, so besides true and false it can hold an unset state; JvmField exposes it to Java as a
 * plain static field with no getter or setter.
 */
@JvmField
var sharedFlag: Boolean? = null

/**
 * Starts a background load of related works for seriesId on the worker pool. It returns early when
 * the same series already has a result or a load running, so repeated calls don't restart it. A
 * finished load that left no result, such as a failure, is started again. Each new request takes a
 * fresh counter value, cancels the previous task, and hands the token to PostedTask together with
 * the series id.
 */
fun requestEpisodeLoad(activity: MainActivity, seriesId: String) {
    if (activity.relatedSeriesId == seriesId && (activity.relatedWorks != null || activity.relatedLoading)) return
    // openSeries increments the same counter, so any token taken for an earlier request or series
    // differs from the current value.
    val token = activity.relatedRequestId.incrementAndGet()
    activity.relatedTask?.cancel(true)
    activity.relatedSeriesId = seriesId
    // relatedLoading marks the load as running; relatedFailed goes false, dropping an earlier failure.
    // showDetailPage reads both to choose between loading, failure and result.
    activity.relatedLoading = true
    activity.relatedFailed = false
    // The returned Future is kept so that a later request or openSeries can cancel it with
    // interruption.
    activity.relatedTask = activity.workerPool.submit(PostedTask(activity, seriesId, token, 0))
}

/** Decodes the mesh boxes of a projection box, stored raw or deflated. */
// Media3's Projection.Mesh / SubMesh are not public, so each mesh is the array of its sub-meshes,
// and each sub-mesh is arrayOf(textureId, vertices, textureCoords, mode) in SubMesh's order.
fun parseProjectionMeshes(input: ParsableByteArray): ArrayList<Array<Any?>>? {
    // The first byte must be zero, otherwise null. The next seven bytes are skipped unread, and
    // then a four-byte tag selects the encoding.
    if (input.readUnsignedByte() != 0) return null
    // reader stays on the input for raw data and is switched to the inflated buffer for dfl8, so
    // the box loop below reads both encodings the same way.
    var reader = input
    input.skipBytes(7)
    when (input.readInt()) {
        0x64666C38 /* dfl8 */ -> {
            val raw = ParsableByteArray()
            // Inflater(true) expects raw deflate data with no zlib header. end() in finally frees
            // the inflater's native memory even when inflate throws.
            val inflater = Inflater(true)
            val inflated: Boolean
            try { inflated = Util.inflate(input, raw, inflater) } finally { inflater.end() }
            // A failed inflate rejects the whole projection, not only one mesh.
            if (!inflated) return null
            reader = raw
        }
        0x72617720 /* raw  */ -> {}
        else -> return null
    }
    // Each loop pass reads one child box: a four-byte size counted from the box start, then a
    // four-byte type. Boxes of other types are skipped by jumping to their end.
    val out = ArrayList<Array<Any?>>()
    var boxStart = reader.position
    val limit = reader.limit()
    while (boxStart < limit) {
        val boxEnd = reader.readInt() + boxStart
        // A size that doesn't move forward or that runs past the data rejects everything. This
        // also keeps a zero size from looping forever. Example: boxStart 0 with size 0 gives
        // boxEnd 0, so the result is null.
        if (boxEnd <= boxStart || boxEnd > limit) return null
        if (reader.readInt() == 0x6D657368 /* mesh */) {
            // Any limit or range check inside the run block yields null, and that null makes the
            // whole function return null right after the block.
            val mesh: Array<Any?>? = run {
                val coordinateCount = reader.readInt()
                // Counts above these limits reject the mesh before any array of that size is
                // allocated.
                if (coordinateCount > 10000) return@run null
                // Each coordinate is stored as the bit pattern of a 32-bit float and read as an
                // int.
                val coordinates = FloatArray(coordinateCount) { Float.fromBits(reader.readInt()) }
                val vertexCount = reader.readInt()
                if (vertexCount > 32000) return@run null
                val log2 = ln(2.0)
                // Each index delta takes ceil(log2(2 * coordinateCount)) bits, which leaves room
                // for a zigzag value of either sign. Example: 100 coordinates gives ceil(log2 200)
                // = 8 bits per delta.
                val coordinateIndexBits = ceil(ln(coordinateCount * 2.0) / log2).toInt()
                val data = reader.data
                // The bit reader shares the byte reader's backing array and starts at its current
                // byte, so bit reading continues right after the vertex count.
                val bitReader = ParsableBitArray(data)
                bitReader.position = reader.position * 8
                // Every decoded vertex holds five floats. The loop below reads them as three vertex
                // coordinates followed by two texture coordinates.
                val vertices = FloatArray(vertexCount * 5)
                // Each of the five components keeps its own previous index, and each decoded delta
                // is added to that component's index.
                val previousIndexes = IntArray(5)
                var next = 0
                repeat(vertexCount) {
                    for (v in 0 until 5) {
                        val raw = bitReader.readBits(coordinateIndexBits)
                        // Zigzag decoding maps even raw values to non-negative deltas and odd ones
                        // to negative deltas. Example: raw 4 gives +2 and raw 5 gives -3, so with
                        // a previous index of 10, raw 5 selects coordinate 7.
                        val idx = ((raw shr 1) xor -(raw and 1)) + previousIndexes[v]
                        if (idx >= coordinateCount || idx < 0) return@run null
                        vertices[next] = coordinates[idx]
                        previousIndexes[v] = idx
                        next++
                    }
                }
                // Rounds the bit position up to the next byte boundary before the sub-mesh count
                // is read. Example: position 83 becomes 88.
                bitReader.position = (bitReader.position + 7) and 7.inv()
                // The sub-mesh count and each group's header fields are read at fixed widths: 32
                // bits for the count, then 8, 8 and 32 bits for the texture id, draw mode and
                // index count.
                val subMeshCount = bitReader.readBits(32)
                val subMeshes = arrayOfNulls<Any>(subMeshCount)
                for (g in 0 until subMeshCount) {
                    val textureId = bitReader.readBits(8)
                    val drawMode = bitReader.readBits(8)
                    val indexCount = bitReader.readBits(32)
                    if (indexCount > 128000) return@run null
                    // Vertex references use the same sizing rule as the table indexes, but
                    // measured against the vertex count.
                    val vertexIndexBits = ceil(ln(vertexCount * 2.0) / log2).toInt()
                    // Each index copies the whole vertex, three position floats into verts and two
                    // texture floats into uv, so vertices used more than once appear more than
                    // once.
                    val verts = FloatArray(indexCount * 3)
                    val uv = FloatArray(indexCount * 2)
                    // The running vertex index restarts at zero for every group, so the first delta
                    // in a group is relative to zero.
                    var idx = 0
                    for (vIdx in 0 until indexCount) {
                        val raw = bitReader.readBits(vertexIndexBits)
                        // The zigzag delta works as above, but with one running index for the
                        // group instead of one per component.
                        idx += (raw shr 1) xor -(raw and 1)
                        if (idx < 0 || idx >= vertexCount) return@run null
                        val vertexOffset = vIdx * 3
                        val source = idx * 5
                        verts[vertexOffset] = vertices[source]
                        verts[vertexOffset + 1] = vertices[source + 1]
                        verts[vertexOffset + 2] = vertices[source + 2]
                        val uvOffset = vIdx * 2
                        uv[uvOffset] = vertices[source + 3]
                        uv[uvOffset + 1] = vertices[source + 4]
                    }
                    // The texture id, vertices, texture coordinates and draw mode are stored in
                    // the order that the comment above the function gives, although drawMode is
                    // read from the stream before indexCount.
                    subMeshes[g] = arrayOf(textureId, verts, uv, drawMode)
                }
                subMeshes
            }
            if (mesh == null) return null
            out.add(mesh)
        }
        // Jumping to boxEnd ignores any bytes of the box that were not read. The bit reader's
        // position is not carried back, so the next pass reads the size field of the next box.
        reader.position = boxEnd
        boxStart = boxEnd
    }
    // An empty list means no mesh box was present, while null means the data was rejected.
    return out
}

@Throws(IOException::class)
fun readFileBytes(file: File): ByteArray {
    FileInputStream(file).use { stream ->
        val length = file.length()
        // Array indexes are Ints, so a length above Int.MAX_VALUE can't be held, and the error is
        // thrown before anything is allocated.
        if (length > Int.MAX_VALUE) throw OutOfMemoryError("File $file is too big ($length bytes) to fit in memory.")
        val capacity = length.toInt()
        var bytes = ByteArray(capacity)
        var offset = 0
        var remaining = capacity
        // read may return fewer bytes than asked for, so the loop continues until the expected
        // length is filled or the stream ends.
        while (remaining > 0) {
            val chunk = stream.read(bytes, offset, remaining)
            if (chunk < 0) break
            remaining -= chunk
            offset += chunk
        }
        // The stream ended early. Example: a file that shrank from 100 to 60 bytes after length()
        // was read is cut to the 60 bytes actually read.
        if (remaining > 0) {
            bytes = bytes.copyOf(offset)
        } else {
            // A full array doesn't prove end of file, so one extra read checks whether the file
            // grew after length() was taken.
            val extra = stream.read()
            if (extra != -1) {
                val buffer = ByteArrayOutputStream(8193)
                buffer.write(extra)
                stream.copyTo(buffer)
                // If the combined size overflows an Int it wraps to a negative total, which is
                // reported as too big.
                val total = buffer.size() + capacity
                if (total < 0) throw OutOfMemoryError("File $file is too big to fit in memory.")
                val tail = buffer.toByteArray()
                // Grows the array to the total and copies the tail in after the first capacity
                // bytes. Example: length said 10 and 4 more bytes arrived, so total is 14 and the
                // tail fills indexes 10 to 13.
                bytes = bytes.copyOf(total)
                tail.copyInto(bytes, capacity, 0, buffer.size())
            }
        }
        return bytes
    }
}

/**
 * Tears down the player screen. It hides the loading and message overlays, deactivates the media
 * session, dismisses the episode dialog and the playback overlay, and cancels pending HUD and seek
 * callbacks. It then detaches and releases the player, resets the fields that mark playback as
 * running, releases the playback token and lets the screen turn off.
 */
fun releasePlayer(activity: MainActivity) {
    PlaybackControls.hideLoading(activity)
    PlaybackControls.hideMessage(activity)
    activity.getMediaSession().session.isActive = false
    activity.getTvTools().hide()
    PlaybackControls.dismissPlaybackMenu(activity)
    // isResumed is false only while the dialog is being dismissed, and is then restored to the
    // value it had before.
    val wasResumed = activity.isResumed
    activity.isResumed = false
    val episodeDialog = activity.episodeDialog
    // The field is cleared before dismissing, so showPlayerDialog can open a new dialog afterwards
    // and a repeated call finds no dialog to dismiss.
    activity.episodeDialog = null
    if (episodeDialog != null) {
        (episodeDialog.target as Dialog).dismiss()
    }
    activity.isResumed = wasResumed
    activity.playbackOverlay?.dismiss()
    activity.playbackOverlay = null
    // Removing the queued HUD-hide and seek-apply callbacks and clearing pendingSeekMs keep a
    // queued seek from running after the player is gone.
    activity.mainHandler.removeCallbacks(activity.hudAutoHideTask)
    activity.mainHandler.removeCallbacks(activity.seekApplyTask)
    activity.pendingSeekMs = null
    PlayerScreens.resetSeekState(activity)
    PlayerScreens.clearEpisodeFocus(activity)
    val listener = activity.playbackListener
    // The listener is removed while the controller still exists, before that controller is
    // released below.
    if (listener != null) {
        activity.playerController?.removeListener(listener)
    }
    activity.playbackListener = null
    activity.episodeCache?.close()
    activity.episodeCache = null
    // The view is detached from the player before the player is released.
    activity.playerView?.setPlayer(null)
    activity.playerView = null
    val player = activity.playerController
    if (player != null) {
        player.release()
    }
    activity.playerController = null
    activity.playbackStarted = false
    // playerGeneration is incremented, so any holder of an earlier value can tell that the player
    // has changed.
    activity.playerGeneration.incrementAndGet()
    activity.playbackSource = ""
    activity.playerPrepared = false
    activity.playbackIndex = -1
    activity.playbackItem = null
    activity.playbackTopBar = null
    // releaseToken receives the current playbackToken, so it has to be called before the field is
    // set to null.
    PlayerScreens.releaseToken(activity, activity.playbackToken)
    activity.playbackToken = null
    // This is the same flag that setKeepAwake(activity, false) clears.
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/** Keeps the screen on while on is true (FLAG_KEEP_SCREEN_ON on the window) and lets it turn off otherwise. */
fun setKeepAwake(activity: MainActivity, on: Boolean) {
    if (on) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * Clears the cue's size setting and any absolute or relative size spans in its text, leaving other
 * styling in place. Plain non-Spanned text is left as it is. Spanned text that isn't mutable is
 * first copied into a SpannableString so that spans can be removed from it.
 */
fun resetTextSizeSpans(cue: Cue.Builder) {
    cue.setTextSize(Cue.DIMEN_UNSET, Cue.TYPE_UNSET)
    val text = cue.text
    if (text is Spanned) {
        if (text !is Spannable) {
            cue.setText(SpannableString.valueOf(text))
        }
        val spannable = cue.text as Spannable
        val n = spannable.length
        // getSpans with Any::class returns every span over the whole text, and only the two size
        // span types are removed from it.
        for (span in spannable.getSpans(0, n, Any::class.java)) {
            if (span is AbsoluteSizeSpan || span is RelativeSizeSpan) spannable.removeSpan(span)
        }
    }
}

// Media3's TtmlStyle is not public, so the caller supplies the style type, its constructor and chain().
fun <S : Any> resolveStyle(base: S?, tokens: Array<String>?, styles: Map<String, S>, newStyle: () -> S, chain: (S, S?) -> Unit): S? {
    // With no base, a single token returns the map's own style and several tokens chain each named
    // style into a new one, in token order. With a base, the named styles are chained into it and
    // base is returned. A null or empty tokens array returns base unchanged, which is null when
    // base is null.
    when {
        base == null -> when {
            tokens == null -> return null
            // The style returned is the map's shared instance, not a copy, and it is null when the
            // token is unknown.
            tokens.size == 1 -> return styles[tokens[0]]
            tokens.size > 1 -> {
                val merged = newStyle()
                // Missing keys pass null to chain().
                for (t in tokens) chain(merged, styles[t])
                return merged
            }
        }
        tokens != null && tokens.size == 1 -> { chain(base, styles[tokens[0]]); return base }
        tokens != null && tokens.size > 1 -> { for (t in tokens) chain(base, styles[t]) }
    }
    return base
}

/**
 * Turns a cue dimension into pixels. Mode 1 multiplies by the video width, mode 0 by the height,
 * mode 2 returns the value unchanged, and any other mode returns DIMEN_UNSET. An unset value
 * passes through. Example: 0.05 with mode 0 and height 1080 gives 54.
 */
fun scaleByMode(mode: Int, value: Float, videoWidth: Int, videoHeight: Int): Float {
    if (value == Cue.DIMEN_UNSET) return value
    val dim = when (mode) {
        1 -> videoWidth.toFloat()
        2 -> return value
        0 -> videoHeight.toFloat()
        else -> return Cue.DIMEN_UNSET
    }
    return value * dim
}

/**
 * Records the current episode and position as a BackupProgress entry in the local library history,
 * mirrors it into the account history and syncs it, and submits it to a worker task when the
 * client is logged in. Nothing is saved when there is no player or detail, when playback hasn't
 * started, or when the current episode index is outside the episode list.
 */
fun saveWatchProgress(activity: MainActivity, completed: Boolean) {
    val player = activity.playerController ?: return
    val detail = activity.currentDetail ?: return
    val episodes = detail.episodes
    if (!activity.playbackStarted) return
    val episodeCount = episodes.size
    val index = activity.currentEpisode
    if (index < 0 || index >= episodeCount) return
    val series = detail.series
    val seriesId = series.id
    val episodeId = episodes[index]
    val position = player.currentPosition
    // Negative positions and durations, such as an unknown duration, are stored as 0.
    val pos = if (position < 0L) 0L else position
    val duration = player.duration
    val dur = if (duration < 0L) 0L else duration
    // The entry counts as finished when the caller says so or when the player has reached
    // STATE_ENDED.
    val finished = completed || player.playbackState == Player.STATE_ENDED
    val nowMs = System.currentTimeMillis()
    val entry = BackupProgress(series, episodeId, index, pos, dur, finished, nowMs)
    val library = activity.getLibrary()
    val plan = library.state()
    val byId = plan.historyById as MutableMap<String, BackupProgress>
    val prev = byId[seriesId]
    // The previous entry is rebuilt with the new timestamp, so the comparison ignores updatedAt.
    // The history is rewritten only when something besides the time changed, which depends on
    // BackupProgress's equals.
    if (prev == null || BackupProgress(prev.series, prev.episodeId, prev.episodeIndex, prev.position, prev.duration, prev.completed, nowMs) != entry) {
        val updated = listOf(entry)
        val filtered = ArrayList<BackupProgress>()
        for (item in plan.history as List<BackupProgress>) {
            if (item.series.id != seriesId) filtered.add(item)
        }
        // The new entry goes first and the other series' entries follow in their existing order.
        // The list is cut to 200 before it is sorted with ItemComparator, so the entries dropped
        // are the last ones of that unsorted list.
        plan.history = (updated + filtered).take(200).sortedWith(ItemComparator(10))
        // historyById is rebuilt from the new list so that the map and the list agree. The casts
        // depend on both being mutable at run time.
        byId.clear()
        for (item in plan.history as List<BackupProgress>) byId[item.series.id] = item
        library.markDirty("progress")
    }
    val account = activity.accountState
    if (account != null) {
        // The account history also keeps one entry per series, and the latest entry goes in front
        // of the rest.
        val latest = listOf(AccountHistory(entry.series, entry.episodeIndex, entry.episodeId, entry.updatedAt, episodeCount))
        val others = ArrayList<AccountHistory>()
        for (item in account.history as List<AccountHistory>) {
            if (item.series.id != entry.series.id) others.add(item)
        }
        ActivityUtils.saveSyncPlan(activity, AccountState.copyWith(account, null, null, latest + others, null, null, 59))
        ActivityUtils.syncAccount(activity)
    }
    // The upload runs on the worker pool, and only for a logged-in client.
    if (activity.client.isLoggedIn()) {
        activity.workerPool.submit(TaskRunnable(activity, entry, episodeCount))
    }
}

/**
 * Rebuilds the detail screen from currentDetail: a poster, an info column with title, counts,
 * synopsis and four buttons, then either the related-series section or the episode list, chosen by
 * relatedShown. With no detail loaded it shows only the top bar. preserveFocus sends focus to the
 * episode list instead of the play button. A non-null returnTarget is passed to the related list's
 * task and posts an action on the related button.
 */
fun showDetailPage(activity: MainActivity, preserveFocus: Boolean, returnTarget: View?) {
    MainScreens.stopPlayback(activity)
    MainScreens.resetOverlays(activity)
    activity.currentScreen = "detail"
    val detail = activity.currentDetail
    if (detail == null) {
        MainScreens.buildTopBar(15, activity, false)
        return
    }
    val episodes = detail.episodes
    val detailSeries = detail.series
    val seriesId = detailSeries.id
    // The root is emptied first, so each call builds the page again from scratch.
    activity.getRoot().removeAllViews()
    activity.getRoot().setBackgroundColor(ButtonStyles.theme.background)

    val wrapper = CatalogUtil.verticalLayout(activity).apply { clipChildren = false; clipToPadding = false }
    activity.getRoot().addView(wrapper, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

    val scroller = ScrollView(activity).apply {
        isVerticalScrollBarEnabled = false
        clipChildren = false
        clipToPadding = false
    }
    val content = CatalogUtil.verticalLayout(activity).apply { clipChildren = false; clipToPadding = false }
    scroller.addView(content)
    wrapper.addView(CatalogUtil.wrapInFrame(activity, scroller), CatalogUtil.layoutParams(activity, MATCH_PARENT, 0).apply { weight = 1f })

    val header = CatalogUtil.verticalLayout(activity).apply {
        clipChildren = false
        clipToPadding = false
        setPadding(CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 18), CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 14))
    }
    // The hero height is the screen height minus the space kept below the poster and a margin,
    // held between 240dp and 72% of the screen. Example: 1080 px at density 1 gives 1080 - 32 -
    // 238 = 810, which is capped at 777. coerceIn throws if 72% of the screen is less than 240dp.
    val heightPixels = activity.resources.displayMetrics.heightPixels
    val belowPoster = CatalogUtil.dp(activity, 238)
    val heroH = (heightPixels - CatalogUtil.dp(activity, 32) - belowPoster)
        .coerceIn(CatalogUtil.dp(activity, 240), (heightPixels * 0.72f).toInt())
    val heroFrame = CatalogUtil.dp(activity, 6)

    val heroRow = CatalogUtil.horizontalLayout(activity).apply {
        gravity = Gravity.TOP
        clipChildren = false
        clipToPadding = false
    }
    // margin is the poster's padding, and it is later passed to adjustCoverHeight as the frame
    // size.
    val margin = CatalogUtil.dp(activity, 6)
    val poster = FrameLayout(activity).apply {
        background = ButtonStyles.createBackgroundWithDefaults(1.15f, ButtonStyles.ghostColor(), 14, 0, 0, 0, 224, BezelStyle.RAISED, activity)
        clipChildren = true
        clipToPadding = true
        setPadding(margin, margin, margin, margin)
    }
    CatalogUtil.roundClip(poster, 14)
    val image = ImageView(activity).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }
    CatalogUtil.roundClip(image, 12)
    poster.addView(image, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    MainScreens.loadCover(activity, image, detailSeries.cover)
    // The poster width keeps a 7:10 ratio to its height, plus the frame on both sides. heroFrame
    // and margin are both 6dp. Example: heroH 700 with a frame of 6 gives a width of 12 + 490 =
    // 502.
    heroRow.addView(poster, CatalogUtil.layoutParams(activity, heroFrame * 2 + (heroH * 7.0f / 10.0f).toInt(), heroH).apply { rightMargin = CatalogUtil.dp(activity, 44) })

    val infoColumn = CatalogUtil.verticalLayout(activity).apply {
        clipChildren = false
        clipToPadding = false
        setPadding(0, CatalogUtil.dp(activity, 4), 0, 0)
    }
    heroRow.addView(infoColumn, CatalogUtil.layoutParams(activity, 0, WRAP_CONTENT).apply { weight = 1f })

    val titleView = CatalogUtil.textView(activity, detailSeries.title, 34f, ButtonStyles.theme.textColor).apply {
        setTypeface(null, Typeface.BOLD)
        maxLines = 2
        ellipsize = TextUtils.TruncateAt.END
    }
    infoColumn.addView(titleView)

    infoColumn.addView(CatalogUtil.horizontalLayout(activity).apply {
        setPadding(0, CatalogUtil.dp(activity, 14), 0, CatalogUtil.dp(activity, 14))
        addView(CatalogUtil.textView(activity, "★", 16f, ButtonStyles.theme.accentColor))
        addView(CatalogUtil.textView(activity, "全 ${episodes.size} 集", 16f, ButtonStyles.secondaryTextColor()).apply {
            setPadding(CatalogUtil.dp(activity, 8), 0, CatalogUtil.dp(activity, 16), 0)
        })
        addView(CatalogUtil.textView(activity, detailSeries.tags, 16f, ButtonStyles.secondaryTextColor()).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        })
    })

    val descText = detailSeries.description.ifBlank { "选择剧集开始观看" }
    val descriptionView = CatalogUtil.textView(activity, descText, 16f, ButtonStyles.secondaryTextColor()).apply {
        // The synopsis shows up to 20 lines when expanded and 2 when collapsed. The synopsis
        // button's ClickAction is given this view.
        maxLines = if (activity.synopsisExpanded) 20 else 2
        ellipsize = TextUtils.TruncateAt.END
    }
    infoColumn.addView(descriptionView)

    val buttonRow = CatalogUtil.horizontalLayout(activity).apply {
        setPadding(CatalogUtil.dp(activity, 7), CatalogUtil.dp(activity, 16), CatalogUtil.dp(activity, 7), CatalogUtil.dp(activity, 7))
    }
    infoColumn.addView(buttonRow, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT).apply {
        leftMargin = -CatalogUtil.dp(activity, 7)
        rightMargin = -CatalogUtil.dp(activity, 7)
    })

    val progress = activity.getLibrary().progressFor(seriesId)
    val markedWatched = activity.getLibrary().state().watchedIds.contains(seriesId)
    val progressEpisodeId = progress?.episodeId
    val savedPosition = progress?.position ?: 0L
    val watched = progress?.completed == true
    // require throws IllegalArgumentException when the detail has no episodes, since
    // episodes.lastIndex would be -1 in the resume choice below.
    require(episodes.isNotEmpty())
    // playIndex is -1 when there is no saved progress or when its episode is no longer in the
    // list.
    val playIndex = if (progressEpisodeId == null) -1 else episodes.indexOf(progressEpisodeId)
    // With no usable progress, playback starts at episode 0. A completed episode moves on to the
    // next one, capped at the last, from position 0. Otherwise the saved episode and position are
    // used. Example: with 10 episodes, completed progress on index 9 resumes at index 9 from 0.
    val resume = when {
        playIndex < 0 -> PositionState(0, 0L)
        watched -> {
            val next = playIndex + 1
            PositionState(if (next > episodes.lastIndex) episodes.lastIndex else next, 0L)
        }
        else -> PositionState(playIndex, if (savedPosition >= 0L) savedPosition else 0L)
    }

    val playBtn = CatalogUtil.addButton(activity, buttonRow, "播放", ButtonSize.HERO, 0, ButtonAction(markedWatched, activity, resume, 0), 108)
    // Each Ref is filled right after its button is created, and the action receives the Ref, so
    // the action can reach the button built with it.
    val favoriteRef = Ref.ObjectRef<ActionButton>()
    favoriteRef.element = CatalogUtil.addButton(activity, buttonRow, if (activity.getLibrary().state().favoriteIds.contains(seriesId)) "已收藏" else "收藏", ButtonSize.HERO, 0, FavoriteRelatedAction(activity, detail, favoriteRef), 108)
    val synopsisRef = Ref.ObjectRef<ActionButton>()
    synopsisRef.element = CatalogUtil.addButton(activity, buttonRow, if (activity.synopsisExpanded) "收起简介" else "完整简介", ButtonSize.HERO, 0, ClickAction(activity, descriptionView, synopsisRef, 0), 108)
    val relatedRef = Ref.ObjectRef<ActionButton>()
    relatedRef.element = CatalogUtil.addButton(activity, buttonRow, if (activity.relatedShown) "收起相关" else "相关剧集", ButtonSize.HERO, 0, FavoriteRelatedAction(activity, relatedRef, detail), 108)

    header.addView(heroRow, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
    content.addView(header, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
    val relatedButton: View = relatedRef.element
    // Down from the related button stays on that button, unless the episode branch below points it
    // at the first episode.
    relatedButton.nextFocusDownId = relatedButton.id
    // The content is at least one screen tall, and the weighted Space takes the height left over
    // above the lower section.
    content.minimumHeight = heightPixels
    content.addView(Space(activity), CatalogUtil.layoutParams(activity, MATCH_PARENT, 0).apply { weight = 1f })

    if (activity.relatedShown) {
        val related = activity.relatedWorks
        // The related list has four states: loading (relatedLoading, or nothing requested yet), failed
        // (relatedFailed, with a retry), loaded with entries, and loaded but empty.
        if (!activity.relatedLoading && (related != null || activity.relatedFailed)) {
            if (activity.relatedFailed) {
                val row = CatalogUtil.horizontalLayout(activity).apply {
                    setPadding(CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 24), CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 18))
                }
                val warn = CatalogUtil.textView(activity, "相关剧集加载失败", 16f, ButtonStyles.secondaryTextColor()).apply {
                    setPadding(0, 0, CatalogUtil.dp(activity, 16), 0)
                }
                row.addView(warn, CatalogUtil.layoutParams(activity, WRAP_CONTENT, WRAP_CONTENT))
                CatalogUtil.addButton(activity, row, "重试", null, 0, ActionRunner(activity, detail, 1), 508)
                content.addView(row, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
            } else if (related != null && (related.items as List<*>).isNotEmpty()) {
                val relatedPicks = related.items as List<RelatedEntry>
                val seasons = related.seasons as List<Series>
                val pagePad = CatalogUtil.pagePadding(activity)
                // RelatedListView receives the poster view, the page padding, a cover-loading
                // lambda and the two DataMergeAction handlers plus a LambdaMapper.
                val relatedList = RelatedListView(
                    activity, poster, pagePad, { view: ImageView, url: String -> MainScreens.loadCover(activity, view, url) },
                    DataMergeAction(activity, 0), DataMergeAction(activity, 1), LambdaMapper(1)
                )
                // Only ids found among seasons get a season number parsed from the title. The
                // series being watched gets its own tag instead, which takes priority over a
                // season.
                val seasonIds = seasons.map { it.id }.toSet()
                val shelfTitle = if (seasons.size > 1) "同系列 ${seasons.size} 季 · 相关剧集" else "相关剧集"
                val tags = relatedPicks.map { entry -> val pick = entry.series
                    val season = if (seasonIds.contains(pick.id)) TitleParser.parse(pick.title).season else 0
                    val tag = when {
                        pick.id == seriesId -> "正在看"
                        season > 0 -> "第 $season 季"
                        else -> ""
                    }
                    // A blank tag on an entry falls back to a default label.
                    val label = entry.tag.ifBlank { "查看剧集" }
                    WatchEntry(pick, label, false, null, null, tag, 28)
                }
                val shelves = listOf(Shelf("related", shelfTitle, tags, null, null))
                relatedList.initialized = true
                relatedList.shelves = shelves
                // The generation is bumped before the tiles are built, and both addTile and the
                // posted ScrollSettleTask receive the new value.
                val generation = relatedList.generation + 1
                relatedList.generation = generation
                relatedList.focusRestored = false
                val container = relatedList.container
                // Old rows, tiles, item mappings and the focused tile are cleared before building,
                // so running this again adds no duplicates.
                container.removeAllViews()
                val rows = relatedList.rows
                rows.clear()
                relatedList.itemMap.clear()
                relatedList.focusedTile = null
                // Shelves with no entries are skipped, so there can be fewer rows than shelves.
                for (section in shelves.filter { it.entries.isNotEmpty() }) {
                    val rail = LinearLayout(relatedList.context).apply {
                        orientation = LinearLayout.VERTICAL
                        clipChildren = false
                        clipToPadding = false
                    }
                    rail.addView(SectionHeaderView(relatedList.context, section.title), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    val lane = HorizontalScrollView(relatedList.context).apply {
                        isHorizontalScrollBarEnabled = false
                        clipChildren = false
                        clipToPadding = false
                        setPadding(relatedList.dp(2), 0, relatedList.dp(2), 0)
                    }
                    val strip = LinearLayout(relatedList.context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.TOP
                        clipChildren = false
                        clipToPadding = false
                    }
                    lane.addView(strip)
                    rail.addView(lane, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    val cardWidth = relatedList.cardWidth()
                    val built = ArrayList<ShelfItem>()
                    for (item in section.entries as List<WatchEntry>) {
                        relatedList.addTile(section, strip, built, item, null, generation, cardWidth)
                    }
                    container.addView(rail, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    rows.add(ShelfRow(section.key, rail, lane, built, cardWidth))
                }
                // Link D-pad focus between neighbouring tiles and rows.
                rows.forEachIndexed { rowIndex, row ->
                    val tiles = row.items
                    tiles.forEachIndexed { col, tile ->
                        val cell = tile.view
                        // Left and right are clamped at the ends, so the first tile points left to
                        // itself and the last tile points right to itself.
                        val left = col - 1
                        cell.nextFocusLeftId = tiles[if (left < 0) 0 else left].view.id
                        val right = col + 1
                        cell.nextFocusRightId = tiles[if (right <= tiles.lastIndex) right else tiles.lastIndex].view.id
                        // The top row goes up to the list's anchor view. Other rows go to the tile
                        // in the same column above, or to that row's last tile when it is shorter.
                        // Example: column 5 under a row of 3 tiles goes up to index 2.
                        cell.nextFocusUpId = if (rowIndex == 0) {
                            relatedList.anchorView.id
                        } else {
                            val above = rows[rowIndex - 1].items
                            above[if (col <= above.lastIndex) col else above.lastIndex].view.id
                        }
                        // The bottom row points down to itself, so focus doesn't leave the list
                        // downward.
                        cell.nextFocusDownId = if (rowIndex == rows.lastIndex) {
                            cell.id
                        } else {
                            val below = rows[rowIndex + 1].items
                            below[if (col > below.lastIndex) below.lastIndex else col].view.id
                        }
                    }
                }
                relatedList.highlight("", null)
                // Posted to the list's message queue with the generation just assigned.
                relatedList.post(ScrollSettleTask(relatedList, generation, 1))
                val band = CatalogUtil.horizontalLayout(activity).apply {
                    setPadding(CatalogUtil.pagePadding(activity) - CatalogUtil.dp(activity, 7), 0, CatalogUtil.pagePadding(activity) - CatalogUtil.dp(activity, 7), 0)
                }
                band.addView(relatedList, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
                content.addView(band, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
                relatedList.post(UiTask(relatedList, synopsisRef, relatedRef, returnTarget, 0))
            } else {
                val none = CatalogUtil.textView(activity, "这一部暂时没有相关剧集", 16f, ButtonStyles.secondaryTextColor()).apply {
                    setPadding(CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 28), CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 18))
                }
                content.addView(none, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
            }
        } else {
            val status = CatalogUtil.textView(activity, "正在查找同系列…", 16f, ButtonStyles.secondaryTextColor()).apply {
                setPadding(CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 28), CatalogUtil.pagePadding(activity), CatalogUtil.dp(activity, 18))
            }
            content.addView(status, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
        }
    } else {
        // The episode list starts at currentEpisode, and its SettingsChangeListener receives the
        // saved progress and the detail.
        val episodeList = EpisodeListView(activity, episodes.size, activity.currentEpisode, false, SettingsChangeListener(activity, progress, detail, 0))
        val band = CatalogUtil.horizontalLayout(activity).apply {
            setPadding(CatalogUtil.pagePadding(activity) - CatalogUtil.dp(activity, 7), 0, CatalogUtil.pagePadding(activity) - CatalogUtil.dp(activity, 7), 0)
        }
        band.addView(episodeList, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
        content.addView(band, CatalogUtil.layoutParams(activity, MATCH_PARENT, WRAP_CONTENT))
        // When the list has no buttons, down from the synopsis and related buttons stays on those
        // buttons.
        val firstEp: View? = (episodeList.buttons as List<View>).getOrNull(0)
        val synopsisButton: View = synopsisRef.element
        synopsisButton.nextFocusDownId = firstEp?.id ?: synopsisButton.id
        val relatedDown: View = relatedRef.element
        relatedDown.nextFocusDownId = firstEp?.id ?: relatedDown.id
        if (firstEp != null) {
            // Up from the first episode returns to the related button, which matches its down link
            // above.
            firstEp.nextFocusUpId = relatedRef.element.id
        }
        if (preserveFocus) episodeList.focusPrimaryButton() else playBtn.requestFocus()
    }

    // Cover sizing is posted because infoColumn's height is not known until the views have been
    // laid out.
    heroRow.post { adjustCoverHeight(heroH, margin, 0, poster, infoColumn, heroRow, activity) }

    if (returnTarget != null) relatedButton.post(ActionRunnable(4, relatedButton))
}

/**
 * Sets the poster height to the info column's measured height when the related section is shown,
 * and to targetH otherwise. The width is 7/10 of the height plus the frame on both sides. A height
 * that is not yet positive is retried on the next post at most twice (tries 0 and 1); at tries 2
 * nothing changes. requestLayout is skipped when the height already matches.
 */
fun adjustCoverHeight(
    targetH: Int,
    framePx: Int,
    tries: Int,
    cover: FrameLayout,
    infoColumn: LinearLayout,
    heroRow: LinearLayout,
    activity: MainActivity,
) {
    val h = if (activity.relatedShown) infoColumn.height else targetH
    if (h <= 0 && tries < 2) {
        heroRow.post { adjustCoverHeight(targetH, framePx, tries + 1, cover, infoColumn, heroRow, activity) }
        return
    }
    if (h > 0 && h != cover.layoutParams.height) {
        val lp = cover.layoutParams as LinearLayout.LayoutParams
        lp.height = h
        lp.width = 2 * framePx + (h * 7.0f / 10.0f).toInt()
        cover.layoutParams = lp
        cover.requestLayout()
    }
}

/**
 * Opens the episode picker as a dialog along the bottom of the player. It returns when no detail
 * is loaded or a dialog is already open. The holder receives a RestoreFocusTask carrying the
 * current destroyGeneration, the parent layout and whether the controls were visible.
 */
fun showPlayerDialog(activity: MainActivity, parent: LinearLayout) {
    val detail = activity.currentDetail ?: return
    if (activity.episodeDialog != null) return
    val generation = activity.destroyGeneration
    // The controls' visibility is read before the dim overlay is shown.
    val wasVisible = activity.getControls().visibility == View.VISIBLE
    activity.dimOverlay?.visibility = View.VISIBLE
    val content = EpisodeListView(activity, detail.episodes.size, activity.currentEpisode, true, MainConsumer(activity, 7))
    content.setFillHeight(true)
    val dialogHolder = RequestBuilder(activity, content, RestoreFocusTask(activity, generation, parent, wasVisible))
    // The holder is stored before show, so a second call while the dialog is open returns early;
    // releasePlayer clears the field.
    activity.episodeDialog = dialogHolder
    val dialog = dialogHolder.target as Dialog
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // The dismiss listener is set before show, so any dismissal reaches it.
    dialog.setOnDismissListener(DismissListener(dialogHolder))
    dialog.setContentView(content)
    dialog.show()
    dialog.window?.apply {
        setBackgroundDrawableResource(android.R.color.transparent)
        setGravity(Gravity.BOTTOM)
        // The dialog spans the full width at the bottom, with its height taken from the holder's
        // provider. Window dimming is cleared, which leaves the activity's dim overlay shown above
        // as the only dimming.
        setLayout(activity.resources.displayMetrics.widthPixels, ((dialogHolder.extra as FunctionDispatch).invoke(300) as Number).toInt())
        setDimAmount(0f)
        clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
    content.post(ActionRunnable(13, dialogHolder))
}

/**
 * Builds the in-player settings panel. It holds choice groups for quality, speed, frame mode and
 * danmaku mode, then danmaku speed with size and alpha sliders only when danmaku isn't hidden,
 * then the sleep timer. It links D-pad focus, locks input, hides the controls and adds the panel
 * over the bottom third of the root. page picks the row to focus and focus picks a cell in it; a
 * negative focus picks the selected choice, or else the first cell.
 */
fun showPlayerMenu(activity: MainActivity, page: Int, focus: Int) {
    if (activity.currentScreen != "player" || activity.menuBlocked) return
    // The open menu is removed first, so repeated calls replace the panel instead of stacking
    // another.
    PlaybackControls.dismissPlaybackMenu(activity)

    val panel = ChoiceGroupView(activity)
    val showDanmaku = activity.getLibrary().danmakuMode() != DanmakuMode.HIDDEN

    // In each group, the option equal to the current library setting is marked selected. Each task
    // receives the option, its index and the panel.
    val quality = (VideoQualities.QUALITIES as List<Int>).mapIndexed { i, option ->
        ChoiceItem("${option}P", option == activity.getLibrary().quality, PlaybackModeTask(activity, option, i, panel))
    }
    panel.addGroup("清晰度", quality)

    val speed = (PlaybackSpeeds.SPEEDS as List<Float>).mapIndexed { i, sp ->
        ChoiceItem(PlaybackSpeeds.formatSpeed(sp), sp == activity.getLibrary().playbackSpeed, PlaybackSpeedTask(activity, sp, panel, i))
    }
    panel.addGroup("倍速", speed)

    val mode = FrameMode.entries.mapIndexed { i, m ->
        ChoiceItem(m.label, m == activity.getLibrary().screenMode(), ActivityActionTask(activity, m, panel, i, 0))
    }
    panel.addGroup("画面模式", mode)

    val modes = DanmakuMode.entries.mapIndexed { i, m ->
        ChoiceItem(m.label, m == activity.getLibrary().danmakuMode(), ActivityActionTask(i, 1, activity, m, panel))
    }
    panel.addGroup("弹幕", modes)

    if (showDanmaku) {
        val speeds = DanmakuSpeed.entries.mapIndexed { i, sp ->
            ChoiceItem(sp.label, sp == activity.getLibrary().state().settings.danmakuSpeed, ActivityActionTask(activity, sp, panel, i, 2))
        }
        panel.addGroup("弹幕速度", speeds)
        panel.addSlider("弹幕大小", 0.6f, 2.0f, activity.getLibrary().state().settings.danmakuScale, MainConsumer(activity, 8))
        panel.addSlider("弹幕透明度", 0.2f, 1.0f, activity.getLibrary().state().settings.danmakuAlpha, MainConsumer(activity, 9))
    }

    val timer = activity.sleepTimer
    // A timer choice shows as selected only while a timer runs, meaning a deadline is set or
    // episodes remain; otherwise option 0 is selected.
    val currentRunOption =
        if (timer.deadline != null || timer.remainingEpisodes > 0) activity.sleepTimerOption else 0
    val timers = (activity.sleepTimerOptions as List<String>).mapIndexed { i, label ->
        ChoiceItem(label, currentRunOption == i, MultiActionTask(activity, i, panel))
    }
    panel.addGroup("定时", timers)

    // Link D-pad focus between neighbouring cells and rows.
    val rows = panel.rows as List<List<View>>
    // Unlike the related list, the first and last rows point up and down to the cell itself. A
    // shorter neighbouring row maps to its last cell, and an empty one falls back to the cell.
    // Example: column 3 moving down to a row of two cells lands on index 1.
    for (i in rows.indices) {
        val row = rows[i]
        val prevRow = rows.getOrNull(i - 1)
        val nextRow = rows.getOrNull(i + 1)
        for (col in row.indices) {
            val cell = row[col]
            cell.nextFocusLeftId = row[if (col == 0) 0 else col - 1].id
            cell.nextFocusRightId =
                row[if (col == row.lastIndex) col else col + 1].id
            cell.nextFocusUpId = if (prevRow != null)
                (prevRow.getOrNull(col.coerceAtMost(prevRow.lastIndex)) ?: cell).id
            else
                cell.id
            cell.nextFocusDownId = if (nextRow != null)
                (nextRow.getOrNull(col.coerceAtMost(nextRow.lastIndex)) ?: cell).id
            else
                cell.id
        }
    }

    activity.openMenu = panel
    // While the menu is open, input is locked and the HUD auto-hide callback is removed.
    activity.inputLocked = true
    activity.mainHandler.removeCallbacks(activity.hudAutoHideTask)
    activity.getControls().visibility = View.GONE
    activity.dimOverlay?.visibility = View.VISIBLE
    val scroll = ScrollView(activity).apply {
        isVerticalScrollBarEnabled = false
        isFocusable = false
        clipChildren = false
        clipToPadding = false
        setPadding(0, CatalogUtil.dp(activity, 6), 0, CatalogUtil.dp(activity, 6))
        addView(panel, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }
    val shell = CatalogUtil.wrapInFrame(activity, scroll)
    shell.background = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(0, -0x67000000, -0x20000000)
    )
    // The panel's own background is removed so that the shell's gradient shows through.
    panel.background = null
    activity.playbackMenuShell = shell
    // The shell is a third of the screen tall, and the ScrollView lets a taller panel scroll.
    activity.getRoot().addView(
        shell,
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            activity.resources.displayMetrics.heightPixels / 3,
            Gravity.BOTTOM
        )
    )

    if (focus < 0) {
        val row = rows.getOrNull(page)
        if (row != null) {
            // When no choice in the row is selected, the first cell gets focus. A page outside the
            // rows focuses nothing.
            val target: View? = (panel.getChoiceViews(page) as List<ChoiceItemView>).firstOrNull { it.choice.selected } ?: row.firstOrNull()
            target?.requestFocus()
        }
    } else {
        val row = rows.getOrNull(page)
        if (row != null) {
            val target: View? = row.getOrNull(focus) ?: row.firstOrNull()
            target?.requestFocus()
        }
    }
}

/**
 * Bit 1 of flags forces the first row. focus is always -1 here, so the selected choice of that row
 * gets focus.
 */
fun showPlayerMenuAt(activity: MainActivity, page: Int, flags: Int) =
    showPlayerMenu(activity, if ((flags and 1) != 0) 0 else page, -1)

@Throws(IOException::class)
fun socketSink(socket: Socket): Sink {
    return socket.sink()
}

@Throws(IOException::class)
fun socketSource(socket: Socket): Source {
    return socket.source()
}

/**
 * The step must be positive. Its sign follows this range's own step, which is 1 for an IntRange,
 * so the result counts upward. Example: (1..10).stepRange(3) gives 1, 4, 7, 10.
 */
fun IntRange.stepRange(step: Int): IntProgression {
    if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
    return IntProgression.fromClosedRange(
        this.first,
        this.last,
        if (this.step > 0) step else -step
    )
}

/**
 * Wraps a jsoup NodeIterator over source and elementType as a sequential Stream of unknown size,
 * marked distinct, non-null and ordered.
 */
fun <T : Node> streamOf(source: Node, elementType: Class<T>): Stream<T> =
    StreamSupport.stream(Spliterators.spliteratorUnknownSize(NodeIterator(source, elementType), Spliterator.DISTINCT or Spliterator.NONNULL or Spliterator.ORDERED), false)

/**
 * Half-open range. The last value is endExclusive - 1, which would wrap at Int.MIN_VALUE, so that
 * case returns EMPTY. Example: 0.rangeOf(3) is 0..2, and 0.rangeOf(0) is the empty 0..-1.
 */
fun Int.rangeOf(endExclusive: Int): IntRange =
    if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, endExclusive - 1)

/**
 * Only an existing span of the same class with the same bounds and flags SPAN_EXCLUSIVE_EXCLUSIVE
 * is replaced, so calling this twice does not stack duplicates.
 */
fun SpannableStringBuilder.replaceSpan(span: Any, start: Int, end: Int) {
    // getSpans also returns spans that only overlap the range. The bounds and flags test keeps
    // exact matches only, and spans of other classes are not touched.
    for (existing in getSpans(start, end, span.javaClass)) {
        if (getSpanStart(existing) == start && getSpanEnd(existing) == end && getSpanFlags(existing) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            removeSpan(existing)
    }
    setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * True when this view is visible and is either focusable itself or has a visible descendant that
 * is. An invisible view hides its whole subtree.
 */
fun View.hasFocusableChild(): Boolean {
    if (visibility != View.VISIBLE) return false
    if (isFocusable) return true
    val group = this as? ViewGroup ?: return false
    return 0.rangeOf(group.childCount).any { group.getChildAt(it).hasFocusableChild() }
}

/**
 * A negative index is reported first. A negative size throws IllegalArgumentException instead of
 * producing a message. Otherwise the message says the index exceeds size. Example: index 5 with
 * size 3 gives "index (5) must not be greater than size (3)".
 */
fun checkPositionMessage(index: Int, size: Int, description: String): String =
    when {
        index < 0 -> lenientFormat("%s (%s) must not be negative", description, index)
        size < 0 -> throw IllegalArgumentException("negative size: $size")
        else -> lenientFormat("%s (%s) must not be greater than size (%s)", description, index, size)
    }

/**
 * lenientFormat fills the first %s with arg, and the message is built only when the check fails.
 */
fun requireCondition(value: Boolean, template: String, arg: Long) {
    if (!value) throw IllegalArgumentException(lenientFormat(template, arg))
}

/**
 * Element indexes run from 0 until size, so an index equal to size is rejected here although
 * checkPositionIndex accepts it. Example: index 3 with size 3 throws "must be less than size".
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index !in 0..<size)
        throw IndexOutOfBoundsException(
            when {
                index < 0 -> lenientFormat("%s (%s) must not be negative", "index", index)
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            }
        )
}

/**
 * A position may equal size, which is the slot after the last element.
 */
fun checkPositionIndex(index: Int, size: Int) {
    if (index !in 0..(size)) throw IndexOutOfBoundsException(checkPositionMessage(index, size, "index"))
}

/**
 * Valid when 0 <= start <= end <= size. The message blames the start index first, then the end
 * index, and only when both lie within 0..size does it report the wrong order. Example: start 4,
 * end 2, size 5 reports that the end index is less than the start index.
 */
fun checkRangeIndex(startIndex: Int, endIndex: Int, size: Int) {
    if (startIndex !in 0..endIndex || endIndex !in startIndex..size) {
        throw IndexOutOfBoundsException(
            when {
                startIndex !in 0..size -> checkPositionMessage(startIndex, size, "start index")
                endIndex !in 0..size -> checkPositionMessage(endIndex, size, "end index")
                else -> lenientFormat("end index (%s) must not be less than start index (%s)", endIndex, startIndex)
            }
        )
    }
}

/**
 * Clamps the value to [min, max] and throws when the range is empty. NaN fails both comparisons
 * and is returned as NaN. Example: 1.5f.coerceIn(0f, 1f) is 1f.
 */
fun Float.coerceIn(minimumValue: Float, maximumValue: Float): Float =
    when {
        minimumValue > maximumValue -> throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }

/**
 * Equal bounds return that bound. Example: 7.coerceIn(0, 5) is 5 and -2.coerceIn(0, 5) is 0.
 */
fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int =
    when {
        minimumValue > maximumValue -> throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }

/**
 * Works the same way for Long, including the check for an empty range that throws.
 */
fun Long.coerceIn(minimumValue: Long, maximumValue: Long): Long =
    when {
        minimumValue > maximumValue -> throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        this < minimumValue -> minimumValue
        this > maximumValue -> maximumValue
        else -> this
    }

/**
 * Compares by each selector in turn and moves on only when the earlier ones are equal. At least
 * one selector is required. compareValuesBy orders null before non-null.
 */
fun <T> comparatorOf(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
    require(selectors.size > 0)
    return Comparator { a, b -> compareValuesBy(a, b, *selectors) }
}

@Suppress("UNCHECKED_CAST")
fun compareNullable(a: Comparable<*>?, b: Comparable<*>?): Int =
    when {
        a === b -> 0
        a == null -> -1
        b == null -> 1
        else -> (a as Comparable<Any>).compareTo(b)
    }

/**
 * Only the upper bound is checked, so a toIndex equal to size is allowed.
 */
fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}

/**
 * Searches depth first in child order and returns the first visible focusable view, which can be
 * this view. Children of an invisible group are never searched.
 */
fun View.findFocusableView(): View? {
    if (visibility != View.VISIBLE) return null
    if (isFocusable) return this
    val group = this as? ViewGroup ?: return null
    for (index in 0 until group.childCount) {
        val result = group.getChildAt(index).findFocusableView()
        if (result != null) return result
    }
    return null
}

/**
 * Negative values become zero, and hours are not capped at 24. Example: 3723000 ms gives 01:02:03.
 */
fun MainActivity.formatHms(ms: Long): String {
    val clamped = if (ms < 0L) 0L else ms
    val seconds = clamped / 1000
    return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}

/**
 * Minutes keep counting past 59. Example: 3723000 ms gives 62:03.
 */
fun MainActivity.formatMinSec(ms: Long): String {
    val clamped = if (ms < 0L) 0L else ms
    val seconds = clamped / 1000
    return String.format("%02d:%02d", seconds / 60, seconds % 60)
}

/**
 * Returns the significand bits of a double. For normal numbers these are the 52 stored fraction
 * bits with the implicit 2^52 bit added; for zero and subnormals, where Math.getExponent gives
 * -1023, the fraction is shifted left by one. Example: 1.0 gives 2^52.
 */
fun Double.toRawMantissa(): Long {
    require(isFinite()) { "not a normal value" }
    val exponent = Math.getExponent(this)
    val bits = java.lang.Double.doubleToRawLongBits(this) and ((1L shl 52) - 1L)
    return if (exponent == -1023) bits shl 1 else bits or (1L shl 52)
}

/**
 * True for an AssertionError that has a cause and whose message contains the text. A null message
 * gives false.
 */
fun AssertionError.isGetsockNameFailure(): Boolean =
    cause != null && message?.contains("getsockname failed") == true

/**
 * Math.getExponent returns 1024 for infinities and NaN, so finite values are those at 1023 or
 * below.
 */
fun Double.isFinite(): Boolean = Math.getExponent(this) <= 1023

/**
 * These checks throw jsoup's ValidationException, either with the given message or with a fixed
 * one.
 */
fun requireState(message: String, value: Boolean) {
    if (!value) throw ValidationException(message)
}

fun requireState(value: Boolean) {
    if (!value) throw ValidationException("Must be true")
}

/**
 * Null and empty strings both fail, while a string of only whitespace passes.
 */
fun requireNotEmpty(value: String?) {
    if (value == null || value.length == 0) throw ValidationException("String must not be empty")
}

fun requireNotEmpty(value: String?, message: String) {
    if (value == null || value.length == 0) throw ValidationException(message)
}

fun requireNotNullValue(value: Any?) {
    if (value == null) throw ValidationException("Object must not be null")
}

/**
 * Switches to the detail screen for a series and starts loading its details. It stops playback,
 * resets the overlays and the related-list fields, invalidates and cancels any related task, and
 * shows a loading row. ActionRunner then runs asynchronously, with SearchResultHandler and
 * ErrorHandler handling the outcomes.
 */
fun openSeries(activity: MainActivity, series: Series, fromHistory: Boolean, fromFavorite: Boolean) {
    activity.currentSeries = series
    activity.detailFavorite = fromFavorite
    MainScreens.stopPlayback(activity)
    MainScreens.resetOverlays(activity)
    activity.currentScreen = "detail"
    activity.returnToCatalog = fromHistory
    // currentDetail is cleared, so a showDetailPage call made before the load finishes shows only
    // the top bar.
    activity.currentDetail = null
    activity.synopsisExpanded = false
    activity.relatedShown = false
    activity.relatedWorks = null
    activity.relatedLoading = false
    activity.relatedFailed = false
    activity.relatedSeriesId = ""
    // Incrementing the counter and cancelling relatedTask leave any earlier related-list job
    // holding a counter value that is no longer current.
    activity.relatedRequestId.incrementAndGet()
    activity.relatedTask?.cancel(true)
    activity.relatedTask = null
    val page = MainScreens.createPageLayout(activity, series.title)
    MainScreens.addMessageRow(activity, page, "正在加载剧集…")
    MainScreens.runAsync(activity, ActionRunner(activity, series, 0), SearchResultHandler(series, activity, fromHistory), ErrorHandler(activity, page, series, fromHistory))
}

/**
 * Bit 2 of mask forces fromHistory to false, and fromFavorite is always true here.
 */
fun openSeriesDefault(activity: MainActivity, series: Series, fromHistory: Boolean, mask: Int) =
    openSeries(activity, series, if ((mask and 2) != 0) false else fromHistory, true)
