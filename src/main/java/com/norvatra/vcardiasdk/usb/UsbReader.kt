package com.norvatra.vcardiasdk.usb

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Build
import app.core.Limits
import app.device.DeviceConnection
import app.prefs2.PrintPreferences
import dsp.AdsSignalState
import dsp.EcgProcessor
import leads.HeaderFlagRegistry
import remote.RemoteKey
import java.nio.ByteBuffer

/**
 * Reads the ECG box over USB. Each frame is the ADS status word (lead-off bits and the keypad in
 * its GPIO bits) and eight 24-bit channels. Frames go to a LiveEcgCapturer; every new stored
 * sample goes, in blocks of 32, through the live filters to the live graph. A capture started
 * with startCapture ends when the capturer's buffer is full.
 */
class UsbReader private constructor(context: Context) : LiveEcgCaptureListener {

    companion object {
        const val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
        /** The ADS status word and eight channels, 3 bytes each. */
        const val FRAME_SIZE = 27
        private const val FRAMES_PER_READ = 16
        private const val LIVE_BLOCK = 32
        /** Keypad codes 1..7 in the status word's GPIO bits. */
        private val KEYS = arrayOf(
            RemoteKey.LEFT_ARROW, RemoteKey.RIGHT_ARROW, RemoteKey.UP_ARROW, RemoteKey.DOWN_ARROW,
            RemoteKey.OK, RemoteKey.START_ECG, RemoteKey.ESC
        )

        /** Muscle-tremor filter setting (0 to 3) of the live graph and the printout. */
        @JvmStatic
        var mt_filter_live_selection = 1

        private var instance: UsbReader? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): UsbReader =
            instance ?: UsbReader(context!!.applicationContext).also { instance = it }
    }

    private enum class State { LIVE, CAPTURING, HELD }

    private val appContext = context
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private var listener: UsbReaderListener? = null
    private var acquisition = false
    @Volatile
    private var state = State.LIVE

    private val capturer = LiveEcgCapturer(this).apply { setDownSamplingFactor(Limits.downsampleFactor) }
    private val signalState = AdsSignalState()

    /** The processor of the live filters and of the last captured record; results hold its findings. */
    var applyFilters: EcgProcessor? = null
        private set

    var connection: UsbDeviceConnection? = null
        private set
    @Volatile
    private var reading = false
    private var readThread: Thread? = null

    private var lastIndex = -1
    private var lastProgress = -1
    private val liveBlock = Array(13) { DoubleArray(LIVE_BLOCK) }
    private var liveCount = 0
    private val connected = BooleanArray(HeaderFlagRegistry.flagNames.size) { true }
    private var lastKey = 0
    private var lastPacketCorrupted: Boolean? = null

    /** The ECG box, when one is attached. */
    fun findDevice(): UsbDevice? = usbManager.deviceList?.values?.firstOrNull { bulkInEndpoint(it) != null }

    /** Asks for access to an attached box that the app may not yet use. */
    fun checkUSBPermission(context: Context) {
        val device = findDevice() ?: return
        if (usbManager.hasPermission(device)) return
        val intent = Intent(ACTION_USB_PERMISSION).setPackage(appContext.packageName)
        val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags))
    }

    /**
     * Reports to listener from now on and starts reading. With acquisition the frames feed the
     * live graph and the capturer; otherwise only the keypad and the box's state are reported.
     */
    fun initialize(listener: UsbReaderListener, activity: Activity, acquisition: Boolean) {
        this.listener = listener
        this.acquisition = acquisition
        if (acquisition) resumeLive()
        val device = findDevice()
        listener.onDeviceStateCheck(device != null)
        if (device != null) listener.onUsbPermissionChange(usbManager.hasPermission(device))
        start()
    }

    /** Opens the box and starts the read thread, when a box is attached and permitted. */
    @Synchronized
    fun start() {
        if (reading) return
        val device = findDevice() ?: return
        if (!usbManager.hasPermission(device)) return
        val (usbInterface, endpoint) = bulkInEndpoint(device) ?: return
        val conn = usbManager.openDevice(device) ?: return
        conn.claimInterface(usbInterface, true)
        connection = conn
        reading = true
        readThread = Thread({ readLoop(conn, endpoint) }, "UsbReader").apply {
            isDaemon = true
            start()
        }
    }

    @Synchronized
    fun stop() {
        reading = false
        readThread?.interrupt()
        readThread = null
        connection?.close()
        connection = null
    }

    fun onDeviceStateChange(attached: Boolean) {
        if (!attached) stop()
        listener?.onDeviceStateCheck(attached)
    }

    fun onUsbPermissionAction(granted: Boolean) {
        listener?.onUsbPermissionChange(granted)
    }

    /** Starts a new capture; it ends, with onEcgCaptureComplete, once the buffer is full. */
    fun startCapture() {
        synchronized(capturer) {
            capturer.reset()
            lastIndex = -1
            lastProgress = -1
            state = State.CAPTURING
        }
    }

    /** Back to the live graph, dropping any capture not taken. */
    fun resumeLive() {
        synchronized(capturer) {
            capturer.reset()
            lastIndex = -1
            liveCount = 0
            state = State.LIVE
        }
    }

    /** The last complete capture: 13 rows (time and the 12 leads) of Limits.hardLimit samples. */
    fun getCapturedEcg() = capturer.capturedEcg

    /** Raw ADC counts of the last complete capture, one row per channel. */
    fun getAdcCapturedBuffer(): Array<IntArray> = capturer.adcCapturedBuffer

    /**
     * Filters the held capture in place and finds its quality problems (applyFilters.results).
     */
    fun processCapturedEcgData() {
        synchronized(capturer) {
            capturer.applyFiltersToCapturedBuffer(processor(), PrintPreferences.getNotchFilter())
        }
    }

    override fun onCaptureComplete() {
        if (state == State.CAPTURING) {
            state = State.HELD
            listener?.updateEcgCapturingProgress(100)
            listener?.onEcgCaptureComplete()
        } else if (state == State.LIVE) {
            // The live graph keeps running on a fresh buffer.
            capturer.reset()
            lastIndex = -1
        }
    }

    private fun processor(): EcgProcessor =
        applyFilters ?: EcgProcessor(signalState).also { applyFilters = it }

    private fun bulkInEndpoint(device: UsbDevice): Pair<UsbInterface, UsbEndpoint>? {
        for (i in 0 until device.interfaceCount) {
            val usbInterface = device.getInterface(i)
            for (e in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(e)
                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    endpoint.direction == UsbConstants.USB_DIR_IN
                ) return usbInterface to endpoint
            }
        }
        return null
    }

    private fun readLoop(conn: UsbDeviceConnection, endpoint: UsbEndpoint) {
        val request = UsbRequest()
        if (!request.initialize(conn, endpoint)) {
            conn.close()
            reading = false
            return
        }
        val buffer = ByteBuffer.allocate(FRAME_SIZE * FRAMES_PER_READ)
        val pending = ByteArray(FRAME_SIZE * (FRAMES_PER_READ + 1))
        var pendingLength = 0
        try {
            while (reading) {
                buffer.clear()
                if (!request.queue(buffer)) break
                if (conn.requestWait() !== request) continue
                val length = buffer.position()
                System.arraycopy(buffer.array(), 0, pending, pendingLength, length)
                pendingLength += length
                var offset = 0
                while (pendingLength - offset >= FRAME_SIZE) {
                    onFrame(pending.copyOfRange(offset, offset + FRAME_SIZE))
                    offset += FRAME_SIZE
                }
                System.arraycopy(pending, offset, pending, 0, pendingLength - offset)
                pendingLength -= offset
            }
        } finally {
            request.close()
        }
    }

    private fun onFrame(frame: ByteArray) {
        // Status word: 1100, LOFF_STATP (IN8P..IN1P), LOFF_STATN (IN8N..IN1N), GPIO.
        val corrupted = (frame[0].toInt() and 0xF0) != 0xC0
        if (corrupted != lastPacketCorrupted) {
            lastPacketCorrupted = corrupted
            listener?.updatePacketData(corrupted)
        }
        if (corrupted) {
            listener?.onPacketError("Frame without the status word")
            return
        }
        val statP = ((frame[0].toInt() and 0x0F) shl 4) or ((frame[1].toInt() and 0xF0) ushr 4)
        val statN = ((frame[1].toInt() and 0x0F) shl 4) or ((frame[2].toInt() and 0xF0) ushr 4)
        val key = (frame[2].toInt() and 0x0F)
        if (key != lastKey) {
            lastKey = key
            if (key in 1..KEYS.size) DeviceConnection.dispatchKey(KEYS[key - 1])
        }
        if (!acquisition) return
        updateElectrodes(statP, statN)

        synchronized(capturer) {
            if (state == State.HELD) return
            capturer.captureFrame(frame)
            val index = capturer.writingIndex
            if (state == State.HELD || index == lastIndex || index < 0) return
            lastIndex = index
            if (state == State.CAPTURING) {
                val progress = (index + 1) * 100 / capturer.maxSize
                if (progress != lastProgress) {
                    lastProgress = progress
                    listener?.updateEcgCapturingProgress(progress)
                }
            }
            val values = capturer.capturedEcg.values
            for (row in 0..12) liveBlock[row][liveCount] = values[row][index]
        }
        if (++liveCount == LIVE_BLOCK) {
            liveCount = 0
            processor().applyLiveFilters(liveBlock, true, true, combFilterSetting(), mt_filter_live_selection)
            signalState.resetCounts.fill(0)
        }
    }

    /**
     * Electrode contact from the lead-off bits: RA on IN1N, LA on IN1P, LL on IN2P, V1..V6 on
     * IN3P..IN8P. A reconnection restarts the live filters of the leads that use the electrode.
     */
    private fun updateElectrodes(statP: Int, statN: Int) {
        val off = booleanArrayOf(
            statN and 1 != 0, statP and 1 != 0, statP and 2 != 0,
            statP and 4 != 0, statP and 8 != 0, statP and 16 != 0,
            statP and 32 != 0, statP and 64 != 0, statP and 128 != 0
        )
        for (i in off.indices) {
            val isConnected = !off[i]
            if (isConnected && !connected[i]) {
                when (i) {
                    0 -> signalState.resetAll = true
                    1 -> signalState.resetCounts[7]++
                    2 -> signalState.resetCounts[6]++
                    else -> signalState.resetCounts[i - 3]++
                }
            }
            connected[i] = isConnected
            HeaderFlagRegistry.flagStates[HeaderFlagRegistry.flagNames[i]] = isConnected
        }
    }

    /** 1 for the comb, 2 for the long baseline filter, as the live filter settings store it. */
    private fun combFilterSetting(): Int = PrintPreferences.prefs?.getInt("comb_live_filter", 1) ?: 1
}
