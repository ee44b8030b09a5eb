/*
 * Decodes an AAC stream with MediaCodec and plays the PCM output through an AudioTrack. initAudio
 * starts both, sets running and launches a thread that loops on playAudio, while callers push
 * compressed frames through putInputBuffer from their own thread. Both threads share the codec and
 * track fields, and finishAudio ends the loop and releases them.
 */
package com.nordevel.preplay.controller;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioController
{
	final static private String TAG = "AudioController";
	/**
	 * Waits at most 1000 µs, i.e. 1 ms, for a free input buffer or a ready output buffer, so
	 * neither the feeding call nor the playback loop blocks for long.
	 */
	private final static long TIMEOUT_US = 1000;
	public final static String audioMineTypeString = "audio/mp4";
	private MediaCodec audioCodec;
	private AudioTrack audioTrack;
	private volatile boolean running = false;

	/* 依 AUDIO 類型建 MediaCodec 物件 ( 需修改為支援多種格式 ) */
	@SuppressLint("InlinedApi")
	private void CreateMediaCodecByType(int sampleRate, int channelCount)
	{
		Log.d(TAG, "CreateMediaCodecByType: " + sampleRate + " " + channelCount);
		try {
			// Builds an AAC LC decoder that expects ADTS-framed input and gives it fixed
			// codec-specific data as csd-0; any failure is only logged, and audioCodec is left
			// unset.
			String mime = "audio/mp4a-latm";
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(mime, sampleRate, channelCount);
			mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

			ByteBuffer csd1 = ByteBuffer.allocate(2);
			csd1.put(0, (byte) 0x12);
			csd1.put(1, (byte) 0x12);
			mediaFormat.setByteBuffer("csd-0", csd1);
			audioCodec = MediaCodec.createDecoderByType(mime);
			audioCodec.configure(mediaFormat, null, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initAudio(int sampleRate, int channelCount)
	{
		Log.d(TAG, "initAudio sampleRate=" + sampleRate + " channels=" + channelCount);
		try {
			CreateMediaCodecByType(sampleRate, channelCount);
			audioCodec.start();
			// Output is always stereo 16-bit PCM with the smallest buffer AudioTrack reports,
			// whatever channelCount the decoder was given.
			int channels = AudioFormat.CHANNEL_OUT_STEREO;
			int buffsize = AudioTrack.getMinBufferSize(sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, sampleRate, channels,
					AudioFormat.ENCODING_PCM_16BIT, buffsize, AudioTrack.MODE_STREAM);
			audioTrack.play();
			Runnable audioRunnable = new Runnable() {
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
					while (running) {
						playAudio();
					}
					finishAudio();
				}
			};
			// Set before the thread starts so that its first loop check sees true; if an earlier
			// step throws, no thread starts.
			running = true;
			new Thread(audioRunnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 把 AUDIO 放入 codec 裡解碼 */
	public void putInputBuffer(byte[] payload)
	{
		try {
			int inputBufferId = audioCodec.dequeueInputBuffer(TIMEOUT_US);
			// If no input buffer frees up within the timeout, the payload is dropped; a payload
			// larger than the buffer throws on put and is dropped as well.
			if (inputBufferId >= 0) {
				ByteBuffer[] inputBuffers = audioCodec.getInputBuffers();
				ByteBuffer inputBuffer = inputBuffers[inputBufferId];
				inputBuffer.clear();
				inputBuffer.put(payload);
				// Presentation time is the current clock in microseconds, e.g. nanoTime
				// 5,000,000,000 gives 5,000,000.
				audioCodec.queueInputBuffer(inputBufferId, 0, payload.length, System.nanoTime() / 1000, 0);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 從 codec 解碼出 AUDIO, 將音訊資料放入 AudioTrack 物件裡播放 */
	private void playAudio(){

		try {
			ByteBuffer[] outputBuffers = audioCodec.getOutputBuffers();
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputBufferId = audioCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

			// Negative ids such as try-again or format-change results are ignored and the loop
			// calls again; exceptions are swallowed so the thread keeps looping until running is
			// cleared.
			if (outputBufferId >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferId];
				byte[] data = new byte[bufferInfo.size];
				outputBuffer.get(data);
				outputBuffer.clear();
				audioTrack.write(data, 0, bufferInfo.size);
				audioCodec.releaseOutputBuffer(outputBufferId, false);
			}
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		}
	}

	public void finishAudio() {
		// Clearing this ends the audio thread's loop, and the thread then calls this method again.
		// The null checks make the second release a no-op.
		running = false;
		if (audioCodec != null) {
			audioCodec.release();
			audioCodec = null;
		}
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}
}
