/*
 * Records microphone audio with MediaRecorder between start and stop. start builds a fresh
 * recorder each time and stop releases it, so the two are used in pairs. Both are synchronized on
 * the instance, so they cannot overlap.
 */
package com.Tortavex.iKuihua.yuyin;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音：MediaRecorder把话筒的声音直接编码（AAC）写进调用者给的语音文件（mp3Path），调用者上传的就是这个文件。
 * MediaRecorder不经过PCM，所以rawPath不会生成文件，只在stop时顺带删除可能残留的同名文件。
 */
public class VoiceRecording {
	private MediaRecorder recorder;
	private String rawPath;
	private String mp3Path;
	private OnStartRecordListener onStartRecordListener;
	/** start之后、stop之前为true */
	private boolean recording = false;

	public interface OnStartRecordListener {
		void onStart();

		void onStop();
	}

	public void setOnStartRecordListener(OnStartRecordListener onStartRecordListener) {
		this.onStartRecordListener = onStartRecordListener;
	}

	/**
	 * 开始录音
	 * @param rawPath 原始录音文件
	 * @param mp3Path 录好的语音文件
	 * @param mono 单声道
	 */
	public synchronized void start(String rawPath, String mp3Path, boolean mono) {
		// Releases any recorder left from an earlier start first.
		release();
		recording = true;
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
		try {
			File parent = new File(mp3Path).getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioChannels(mono ? 1 : 2);
			// 16 kHz sampling at 32 kbit/s.
			recorder.setAudioSamplingRate(16000);
			recorder.setAudioEncodingBitRate(32000);
			recorder.setOutputFile(mp3Path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			recording = false;
			return;
		}
		if (onStartRecordListener != null) {
			onStartRecordListener.onStart();
		}
	}

	/**
	 * 结束录音。返回后文件已经写完，可以直接上传或播放
	 * @param cancel true：放弃这次录音，删除语音文件
	 * @param deleteRaw 删除原始录音文件
	 */
	public synchronized void stop(boolean cancel, boolean deleteRaw) {
		// A second stop, or one after a failed start, returns here without touching files or
		// calling onStop.
		if (!recording) {
			return;
		}
		recording = false;
		boolean ok = false;
		if (recorder != null) {
			try {
				recorder.stop();
				ok = true;
			} catch (RuntimeException e) {
				// 刚开始就停止时没有数据，文件无效
			}
			release();
		}
		// A stop that threw leaves no usable file, so it is deleted, as on cancel.
		if ((cancel || !ok) && mp3Path != null) {
			new File(mp3Path).delete();
		}
		if (deleteRaw && rawPath != null) {
			new File(rawPath).delete();
		}
		// onStop is called on cancel too.
		if (onStartRecordListener != null) {
			onStartRecordListener.onStop();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
