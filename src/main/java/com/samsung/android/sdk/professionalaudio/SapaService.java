package com.samsung.android.sdk.professionalaudio;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the shared SapaServiceInternal instance. Every call is delegated to it, and only
 * some methods guard against it being null.
 */
public final class SapaService {
	public static final int AUDIO_DEVICE_USB = 1;
	public static final int START_PARAM_DEFAULT_LATENCY = 0;
	public static final int START_PARAM_EXCEPT_CAPTURE = 32;
	public static final int START_PARAM_HIGH_LATENCY = 4;
	static final int START_PARAM_JACK_USE_USB = 64;
	public static final int START_PARAM_LOW_LATENCY = 1;
	public static final int START_PARAM_MID_LATENCY = 2;
	public static final int START_PARAM_USE_DUMMY = 16;
	public static final int STATUS_DEVICE_NOT_FOUND = 2;
	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_ENABLED = 1;

	/**
	 * This is static, so it is shared by all SapaService objects and set by each constructor.
	 * Methods without a null check rely on a constructor having set it.
	 */
	static SapaServiceInternal mInstance;

	/**
	 * Constructor of the Service.
	 *
	 * @throws InstantiationException If Sapa is not initialized
	 */
	public SapaService() throws InstantiationException {
		// Sapa.initialize() must have run before any SapaService is built.
		if (!Sapa.mIsInitialized) {
			throw new InstantiationException("Sapa is NOT initialized - Need to call Sapa.initialize()");
		}
		mInstance = SapaServiceInternal.getInstance();
	}

	/**
	 * Connect two Sapa Ports.
	 *
	 * @param port_A
	 * @param port_B
	 */
	public final void connect(SapaPort port_A, SapaPort port_B) {
		// The connection is built from the ports' full names, not from the port objects.
		mInstance.connect(new SapaPortConnection(port_A.getFullName(), port_B.getFullName()));
	}

	/**
	 * Connect two Sapa Ports.
	 *
	 * @param portConnection
	 */
	public final void connect(SapaPortConnection portConnection) {
		mInstance.connect(portConnection);
	}

	/**
	 * Disconnect two Sapa Ports.
	 *
	 * @param port_A
	 * @param port_B
	 */
	public final void disconnect(SapaPort port_A, SapaPort port_B) {
		mInstance.disconnect(new SapaPortConnection(port_A.getFullName(), port_B.getFullName()));
	}

	/**
	 * Disconnect two Sapa Ports.
	 *
	 * @param portConnection
	 */
	public final void disconnect(SapaPortConnection portConnection) {
		mInstance.disconnect(portConnection);
	}

	/**
	 * Disconnect all Sapa Port Connections created.
	 */
	public final void disconnectAllConnection() {
		mInstance.disconnectAllConnection();
	}

	/**
	 * Get all Sapa Port Connections.
	 *
	 * @return List of Sapa Port Connections
	 */
	public final List getAllConnection() {
		return mInstance.getAllConnection();
	}

	/**
	 * Get all Plugins created .
	 *
	 * @return List of Plugins
	 */
	public final List getAllPlugin() {
		return mInstance.getAllPlugin();
	}

	/**
	 * Get all Sapa Ports available.
	 *
	 * @return List of Sapa Ports
	 */
	public final List getAllPort() {
		return mInstance.getAllPort();
	}

	/**
	 * Get a Loopback Port created.
	 *
	 * @param portName
	 * @return Sapa Port
	 */
	public final SapaPort getLoopbackPort(String portName) {
		if (mInstance == null) {
			return null;
		} else {
			// Requires an exact match on "loopback:" + portName and returns the first hit in
			// getAllPort() order, or null.
			for (SapaPort sp : (List<SapaPort>) mInstance.getAllPort()) {
				// Loopback Ports are prefixed with "loopback"
				if (sp.getFullName().contentEquals("loopback:" + portName)) {
					return sp;
				}
			}
		}
		return null;
	}

	/**
	 * Get all Loopback Ports created.
	 *
	 * @return List of Loopback Ports
	 */
	public final List getLoopbackPorts() {
		if (mInstance == null) {
			return null;
		} else {
			List<SapaPort> loopbacks = new ArrayList<SapaPort>();
			for (SapaPort sp : (List<SapaPort>) mInstance.getAllPort()) {
				if (sp.getFullName().startsWith("loopback:")) {
					loopbacks.add(sp);
				}
			}
			// An empty result is returned as null, not as an empty list, so callers must
			// null-check.
			if (loopbacks.isEmpty())
				return null;
			else
				return loopbacks;
		}
	}

	public final SapaService.Parameters getParameters() {
		return mInstance.getParameters();
	}

	final SapaService.Settings getSettings() {
		return mInstance.getSettings();
	}

	/**
	 * Get the Sapa Port related to System Device.
	 *
	 * @param portName
	 * @return Sapa Port
	 */
	public final SapaPort getSystemPort(String portName) {
		if (mInstance == null) {
			return null;
		} else if (portName == null) {
			return null;
		} else if (portName.startsWith("__system_capture_") || portName.startsWith("__system_playback_")) {
			return null;
		} else {
			for (SapaPort sp : (List<SapaPort>) mInstance.getAllPort()) {
				// System Ports are prefixed with "in:" or "out:"
				if (sp.getFullName().contentEquals("in:" + portName) || sp.getFullName().contentEquals("out:" + portName)) {
					return sp;
				}
			}
		}
		return null;
	}

	/**
	 * Get all Sapa Ports for System Devices available .
	 *
	 * @return List of Sapa Ports
	 */
	public final List getSystemPorts() {
		if (mInstance == null) {
			return null;
		} else {
			List<SapaPort> ports = new ArrayList<SapaPort>();
			for (SapaPort sp : (List<SapaPort>) mInstance.getAllPort()) {
				// Skip the __system_capture_ and __system_playback_ ports
				if ((sp.getFullName().startsWith("in:") || sp.getFullName().startsWith("out:")) && !sp.getFullName().startsWith("in:__system_capture_")
						&& !sp.getFullName().startsWith("out:__system_playback_")) {
					ports.add(sp);
				}
			}

			// As with loopbacks, no matching ports yields null rather than an empty list.
			if (ports.isEmpty())
				return null;
			else
				return ports;
		}
	}

	final boolean isAudioUSBDeviceAttached() {
		if (mInstance == null) {
			return false;
		}
		return mInstance.isAudioUSBDeviceAttached();
	}

	/**
	 * Check if a Sapa Port available.
	 *
	 * @param port
	 * @return true or false
	 */
	public final boolean isAvailablePort(SapaPort port) {
		if (port == null) {
			throw new IllegalArgumentException("argument port is null");
		}
		// Checks membership by equals() against the current port list, so a port that has since
		// disappeared reports false.
		for (SapaPort p : (List<SapaPort>) mInstance.getAllPort()) {
			if (p.equals(port)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check the audio engine is started.
	 */
	public final boolean isStarted() {
		return mInstance.isStarted();
	}

	/**
	 * Register an Actor.
	 *
	 * @param actor
	 */
	public final void register(SapaProcessor actor) throws InstantiationException {
		mInstance.register(actor, true);
	}

	/**
	 * Register an Actor.
	 *
	 * @param actor
	 * @param autoconnect
	 */
	public final void register(SapaProcessor actor, boolean autoconnect) throws InstantiationException {
		mInstance.register(actor, autoconnect);
	}

	final boolean setAudioUSBDeviceAttached(boolean attach) {
		if (mInstance == null) {
			return false;
		}
		return mInstance.setAudioUSBDeviceAttached(attach);
	}

	final void setGlobalLatencySettingValueChanged(int newValue) {
		if (mInstance != null)
			mInstance.setGlobalLatencySettingValueChanged(newValue);
	}

	final void setGlobalUSBSettingValueChanged(int newValue) {
		if (mInstance != null)
			mInstance.setGlobalUSBSettingValueChanged(newValue);
	}

	/**
	 * Enable or disable the PowerSaving feature.
	 *
	 * @param enable
	 * @return true or false
	 */
	public final boolean setPowerSavingEnabled(boolean enable) {
		if (mInstance == null) {
			return false;
		}
		return mInstance.setPowerSavingEnabled(enable);
	}

	final void setSettings(SapaService.Settings settings) {
		mInstance.setSettings(settings);
	}

	/**
	 * Set the Transport Frame of Music.
	 *
	 * @param frame frame for the start
	 */
	public final void setTransportFrame(int frame) {
		mInstance.setTransportFrame(frame);
	}

	/**
	 * Set the Transport Position of Music.
	 *
	 * @param bar position of bar in Music
	 * @param beat position of beat in Bar
	 * @param tick position of tick in Beat
	 */
	public final void setTransportPosition(int bar, int beat, int tick) {
		mInstance.setTransportPosition(bar, beat, tick);
	}

	/**
	 * Set the Timeout of Transport for the Music.
	 *
	 * @param timeout
	 */
	public final void setTransportTimeout(double timeout) {
		mInstance.setTransportTimeout(timeout);
	}

	final boolean setUseUSBEnabled(boolean enable) {
		if (mInstance == null) {
			return false;
		}
		return mInstance.setUseUSBEnabled(enable);
	}

	/**
	 * Start the Audio Engine with below parameters.
	 * <p>
	 *      START_PARAM_EXCEPT_CAPTURE<p>
	 *      START_PARAM_LOW_LATENCY<p>
	 *      START_PARAM_MID_LATENCY<p>
	 *      START_PARAM_HIGH_LATENCY<p>
	 *      START_PARAM_USE_DUMMY<p>
	 *      START_PARAM_DEFAULT_LATENCY: the default latency from the Settings is used to start the engine.
	 * </p>
	 *
	 * @param startFlag
	 */
	public final void start(int startFlag) {
		// Any bit outside the allowed mask (1|2|4|16|32|64 = 119) is rejected. For example, 8 &
		// 119 = 0, which is not 8, so it throws. DEFAULT_LATENCY is 0 and adds nothing to the
		// mask.
		if ((startFlag & (START_PARAM_DEFAULT_LATENCY | START_PARAM_LOW_LATENCY | START_PARAM_MID_LATENCY | START_PARAM_HIGH_LATENCY
				| START_PARAM_EXCEPT_CAPTURE | START_PARAM_USE_DUMMY | START_PARAM_JACK_USE_USB)) != startFlag) {
			throw new IllegalArgumentException("invalid argument");
		}
		int startFlagInternal;

		SapaService.Settings settings = getSettings();

		// This applies only when no latency bit is set. With startFlag 32 and a HIGH default it
		// becomes 36. If settings is null, no latency bit is added.
		if (settings != null && (startFlag & (START_PARAM_DEFAULT_LATENCY | START_PARAM_LOW_LATENCY | START_PARAM_MID_LATENCY
				| START_PARAM_HIGH_LATENCY)) == START_PARAM_DEFAULT_LATENCY) {
			switch (settings.getDefaultLatency()) {
			case SapaService.Settings.DEFAULT_LATENCY_HIGH:
				startFlagInternal = startFlag | START_PARAM_HIGH_LATENCY;
				break;
			case SapaService.Settings.DEFAULT_LATENCY_LOW:
				startFlagInternal = startFlag | START_PARAM_LOW_LATENCY;
				break;
			case SapaService.Settings.DEFAULT_LATENCY_MID:
			// Unrecognised default latency values fall back to mid.
			default:
				startFlagInternal = startFlag | START_PARAM_MID_LATENCY;
			}
		} else {
			startFlagInternal = startFlag;
		}

		// Adds 64 only when Sapa owns USB audio and a USB device is attached.
		if (settings != null && settings.getUSBControl() == SapaService.Settings.USB_USE_SAPA && isAudioUSBDeviceAttached()) {
			// Sapa controls the attached USB audio device
			startFlagInternal |= START_PARAM_JACK_USE_USB;
		}

		mInstance.start(startFlagInternal);

		// The ask-control broadcast is sent only after the engine has been started.
		if (settings != null && (settings.getUSBControl() == SapaService.Settings.USB_ASK_ALWAYS) && isAudioUSBDeviceAttached()
				&& Sapa.getContext() != null) {
			// Failures while sending the broadcast are swallowed, so the engine start is never
			// undone by them.
			try {
				Intent i = new Intent();
				i.setAction("com.samsung.android.sdk.professionalaudio.action.ASK_CONTROL");
				Sapa.getContext().sendBroadcast(i);
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Start the Transport.
	 */
	public final void startTransport() {
		mInstance.startTransport();
	}

	/**
	 * Stop the Audio Engine.
	 *
	 * @param force
	 */
	public final void stop(boolean force) {
		mInstance.stop(force);
	}

	/**
	 * Stop the Transport.
	 */
	public final void stopTransport() {
		mInstance.stopTransport();
	}

	/**
	 * UnRegister an Actor.
	 *
	 * @param actor
	 */
	public final void unregister(SapaProcessor actor) {
		mInstance.unregister(actor);
	}

	/**
	 * Read-only snapshot of engine parameters. Setters are package-private and are filled in from
	 * inside the package.
	 */
	public static final class Parameters {
		public static final int BUFFER_SIZE_240 = 240;
		public static final int BUFFER_SIZE_480 = 480;
		public static final int BUFFER_SIZE_960 = 960;

		public static final String LATENCY_HIGH = "high";
		public static final String LATENCY_LOW = "low";
		public static final String LATENCY_MID = "mid";

		public static final int SAMPLE_RATE_44100 = 44100;
		public static final int SAMPLE_RATE_48000 = 48000;

		public static final int USB_AUDIO_CONTROL_BY_ANDROID = 2;
		public static final int USB_AUDIO_CONTROL_BY_SAPA = 1;

		private int mAvailableSapaProcessorCount;
		private int mBufferSize;
		private String mLatency;
		private int mSampleRate;
		private int mUSBAudioControl;
		private int mUSBAudioDeviceControlStatus;

		/**
		 * Before any update, USB reports DEVICE_NOT_FOUND and control is -1, which matches neither
		 * USB_AUDIO_CONTROL constant.
		 */
		public Parameters() {
			mUSBAudioDeviceControlStatus = SapaService.STATUS_DEVICE_NOT_FOUND;
			mUSBAudioControl = -1;
		}

		/**
		 * Only AUDIO_DEVICE_USB has a status. Any other device reports DEVICE_NOT_FOUND.
		 */
		public final int getAudioDeviceControlStatus(int device) {
			if (device == SapaService.AUDIO_DEVICE_USB) {
				return mUSBAudioDeviceControlStatus;
			}
			return SapaService.STATUS_DEVICE_NOT_FOUND;
		}

		public final int getAvailableSapaProcessorCount() {
			return mAvailableSapaProcessorCount;
		}

		public final int getBufferSize() {
			return mBufferSize;
		}

		public final String getLatency() {
			return mLatency;
		}

		public final int getSampleRate() {
			return mSampleRate;
		}

		public final int getUSBAudioControl() {
			return mUSBAudioControl;
		}

		final void setAudioDeviceControlStatus(int status) {
			// DEVICE_NOT_FOUND is stored as DISABLED, and ENABLED as ENABLED. Any other value leaves
			// the status unchanged.
			if (status == SapaService.STATUS_DEVICE_NOT_FOUND) {
				mUSBAudioDeviceControlStatus = SapaService.STATUS_DISABLED;
			} else if (status == SapaService.STATUS_ENABLED) {
				mUSBAudioDeviceControlStatus = SapaService.STATUS_ENABLED;
			}
		}

		final void setAvailableSapaProcessorCount(int count) {
			mAvailableSapaProcessorCount = count;
		}

		final void setBufferSize(int size) {
			mBufferSize = size;
		}

		final void setLatency(String latency) {
			// Only "high", "mid" or "low" are accepted. Null or anything else keeps the previous
			// value, which starts as null.
			if (latency != null) {
				if (latency.contentEquals(LATENCY_HIGH)) {
					mLatency = LATENCY_HIGH;
				} else if (latency.contentEquals(LATENCY_MID)) {
					mLatency = LATENCY_MID;
				} else if (latency.contentEquals(LATENCY_LOW)) {
					mLatency = LATENCY_LOW;
				}
			}
		}

		final void setSampleRate(int rate) {
			mSampleRate = rate;
		}

		final void setUSBAudioControl(int control) {
			mUSBAudioControl = control;
		}
	}

	/**
	 * Defaults are 0 for both fields: mid latency and ask-always USB control.
	 */
	static final class Settings {
	    public static final int DEFAULT_LATENCY_HIGH = 1;
	    public static final int DEFAULT_LATENCY_LOW = 2;
	    public static final int DEFAULT_LATENCY_MID = 0;
	    public static final int USB_ASK_ALWAYS = 0;
	    public static final int USB_USE_ANDROID = 2;

	    public static final int USB_USE_SAPA = 1;

	    private int mDefaultLatency = 0;
	    private int mUSBControl = 0;

	    public Settings() {
	    }

	    public final int getDefaultLatency() {
	        return this.mDefaultLatency;
	    }

	    public final int getUSBControl() {
	        return this.mUSBControl;
	    }

	    public final void setDefaultLatency(int latency) {
	        // Values outside 0..2 are ignored silently, keeping the previous setting.
	        if ((latency == 1) || (latency == 0) || (latency == 2)) {
	            this.mDefaultLatency = latency;
	        }
	    }

	    public final void setUSBControl(int control) {
	        // Same rule: only 0, 1 or 2 are stored, and anything else is ignored.
	        if ((control == 2) || (control == USB_USE_SAPA) || (control == 0)) {
	            this.mUSBControl = control;
	        }
	    }
	}
}
