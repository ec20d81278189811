package com.samsung.android.sdk.professionalaudio;

/**
 * Read-only snapshot of engine parameters. Setters are package-private and are filled in from
 * inside the package.
 */
public final class SapaService$Parameters {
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
	public SapaService$Parameters() {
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
