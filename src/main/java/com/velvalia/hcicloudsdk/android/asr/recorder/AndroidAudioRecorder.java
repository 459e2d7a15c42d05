/*
 * Wraps an Android AudioRecord that captures mono PCM from the microphone. initRecorder maps a
 * format name to a sample rate and sample width, sizes the buffer from AudioRecord's minimum and
 * rebuilds the AudioRecord, retrying while it fails to initialize. startRecorder, read and
 * stopRecorder do nothing until a recorder exists. After each start, read overwrites the first
 * five frames of sampleRate/100 two-byte samples with zeros. releaseRecorder frees the device and
 * restores the 16 kHz, 16-bit defaults.
 */
package com.velvalia.hcicloudsdk.android.asr.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.recorder.AudioRecorderInterface;

/**
 * Android 底层录音机实现
 *
 */
final class AndroidAudioRecorder implements AudioRecorderInterface {
	
	// Android 录音机
	private AudioRecord recorder = null;
	
	// 采样率
	private int sampleRate = 16000;
	
	// 采样位数
	private int encoding = AudioFormat.ENCODING_PCM_16BIT;
	
	// 音频缓冲区大小
	private int bufferSize = 0;
	
	// 是否初始化
	private boolean initialized = false;
	
	// 是否仍需跳过录音开始的数据
	private boolean skipping = false;
	
	// 已跳过的字节数
	private int skippedBytes = 0;
	
	// 每帧数据的字节数
	private int frameBytes;
	
	public AndroidAudioRecorder() {
		super();
	}
	
	@Override
	public final int initRecorder(String audioFormat) {
		// A name matching none of the six branches below keeps the previous rate and width, which
		// are 16 kHz, 16-bit after construction or releaseRecorder.
		CloudLog.i("AndroidAudioRecorder", "initRecorder(): inter");
		
		// 设置录音机采样率和采样位数
		if ("pcm8k8bit".equalsIgnoreCase(audioFormat)) {
			sampleRate = 8 * 1000;
			encoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm8k16bit".equalsIgnoreCase(audioFormat)) {
			sampleRate = 8 * 1000;
			encoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm16k8bit".equalsIgnoreCase(audioFormat)) {
			sampleRate = 16 * 1000;
			encoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm16k16bit".equalsIgnoreCase(audioFormat)) {
			sampleRate = 16 * 1000;
			encoding = AudioFormat.ENCODING_PCM_16BIT;
		} else if ("pcm11k8bit".equalsIgnoreCase(audioFormat)) {
			sampleRate = 11 * 1000;
			encoding = AudioFormat.ENCODING_PCM_8BIT;
		} else if ("pcm11k16bit".equalsIgnoreCase(audioFormat)) {
			sampleRate = 11 * 1000;
			encoding = AudioFormat.ENCODING_PCM_16BIT;
		}
		
		// 设置每帧的数据量，单位：byte
		frameBytes = (sampleRate / 100) << 1;
		
		// frameBytes is set just above: 16000 Hz gives 160 << 1 = 320 bytes, so the five-frame
		// skip in read is 1600 bytes; 8000 Hz gives 160 and 11000 Hz gives 220.
		boolean needInit = false;
		
		// 获取AudioRecord硬件支持的缓存大小
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, encoding);
		CloudLog.v("AndroidAudioRecorder", "initRecorder(): init recorder args: samples " + sampleRate + " bits " + encoding);
		CloudLog.v("AndroidAudioRecorder", "initRecorder(): min buffer size: " + bufferSize);
		
		// 缓冲区大小有效时重新创建录音机，否则记为错误
		if (AudioRecord.ERROR_BAD_VALUE != bufferSize
				&& AudioRecord.ERROR != bufferSize) {
			needInit = true;
		} else {
			// An error from getMinBufferSize becomes the -1 that this method returns, yet the
			// recorder is still rebuilt when none exists.
			bufferSize = -1;
		}
		
		if (null == recorder) {
			needInit = true;
		}
		
		synchronized (this) {
			if (needInit) {
				AudioRecord ar = null;
				try {
					// 指定音频源，这里指定为系统麦克风；指定采样率，量化位数和声道
					// 录音机的 buffer 大小必须大于 getMinBufferSize() 方法返回的数值
					ar = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
							AudioFormat.CHANNEL_CONFIGURATION_MONO, encoding, bufferSize);
					CloudLog.i("AndroidAudioRecorder", "initRecorder(): invoke nagetive method AudioRecoder() -- Constructor");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					ar = null;
					bufferSize = -1;
				}
				
				// After the first construction, up to six more are tried 500 ms apart; a seventh
				// failure, or any constructor exception, leaves ar null and bufferSize -1.
				int times = 0;
				while (ar != null && ar.getState() != AudioRecord.STATE_INITIALIZED) {
					CloudLog.i("AndroidAudioRecorder", "initRecorder(): reinit audioRecord!");
					// 释放未能初始化的录音机
					ar.release();
					if (times == 6) { //6次重试后仍不是AudioRecord.STATE_INITIALIZED则返回错误代码。
						ar = null;
						bufferSize = -1;
						break;
					}
					// Frees the microphone held by the previous recorder before the next
					// construction.
					if (recorder != null
							&& recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
						CloudLog.i("AndroidAudioRecorder",
								"initRecorder(): try release last recorder!");
						// 释放上一个录音机占用的系统麦克风资源
						recorder.release();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					try {
						
						// 指定音频源，这里指定为系统麦克风；指定采样率，量化位数和声道
						// 录音机的 buffer 大小必须大于 getMinBufferSize() 方法返回的数值
						ar = new AudioRecord(MediaRecorder.AudioSource.MIC,
								sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								encoding, bufferSize);
						times++;
						CloudLog.i("AndroidAudioRecorder",
								"initRecorder(): invoke nagetive method AudioRecoder() -- Constructor again");
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						ar = null;
						bufferSize = -1;
					}
				}
				
				// The old recorder is released and dropped, and collection requested, before the new
				// instance is installed.
				if (recorder != null) {
					recorder.release();
				}
				recorder = null;
				System.gc();
				recorder = ar;
			}
		}
		
		if (bufferSize > 0) {
			initialized = true;
		}
		
		CloudLog.i("AndroidAudioRecorder", "initRecorder(): leave");
		
		// Returns the buffer size in bytes, or -1 when the minimum size was an error, construction
		// threw or initialization never succeeded.
		return bufferSize;
	}
	
	@Override
	public final void releaseRecorder() {
		CloudLog.i("AndroidAudioRecorder", "releaseRecorder(): enter");
		
		// 释放录音机
		synchronized (this) {
			if (null != recorder) {
				recorder.release();
			}
		}
		
		// 恢复录音机的初始参数
		initialized = false;
		// Only the release is under the lock; these fields and recorder are reset after it, while
		// frameBytes and bufferSize keep their values until the next initRecorder.
		encoding = AudioFormat.ENCODING_PCM_16BIT;
		sampleRate = 16000;
		
		// 清空 recorder
		recorder = null;
		CloudLog.i("AndroidAudioRecorder", "releaseRecorder(): leave");
	}
	
	@Override
	public final void startRecorder() {
		if (null == recorder) {
			return;
		}
		
		// 开始录音
		recorder.startRecording();
		// Arming the skip on each start zeros the beginning of every recording, not only the
		// first.
		skipping = true;
		skippedBytes = 0;
	}
	
	@Override
	public final void stopRecorder() {
		if (null == recorder) {
			return;
		}
		
		// 停止录音
		synchronized (this) {
			// Checked again under the lock that releaseRecorder uses, since another thread may
			// clear the field after the outer check.
			if (null != recorder
					&& recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
				recorder.stop();
			}
		}
	}
	
	@Override
	public final int read(byte[] buffer, int offset, int length) {
		if (null == recorder) {
			// 录音机不存在时返回错误代码 -1
			return -1;
		}
		
		// A negative AudioRecord error code is returned unchanged and skips the zeroing.
		int readCount = recorder.read(buffer, offset, length);
		// skipping is set by startRecorder. It stays true until five frames' worth of bytes read
		// have been zeroed across calls.
		if (skipping && readCount > 0) {
			// 将录音开始的前 5 帧数据置零
			if (skippedBytes >= frameBytes * 5) {
				skipping = false;
			} else {
				// The zero array spans the whole skip, so every copy below fits. At 16 kHz, reads
				// of 1024 bytes zero all 1024, then the first 576 of the next read (skippedBytes
				// 1600); the third read ends skipping.
				byte[] empty = new byte[frameBytes * 5];
				if(readCount >= (frameBytes * 5 - skippedBytes)) {
					System.arraycopy(empty, 0, buffer, offset, frameBytes * 5 - skippedBytes);
					this.skippedBytes = frameBytes * 5;
				} else {
					System.arraycopy(empty, 0, buffer, offset, readCount);
					skippedBytes += readCount;
				}
			}
		}
		return readCount;
	}
	
}
