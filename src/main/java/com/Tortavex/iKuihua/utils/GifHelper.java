/*
 * Decodes a whole GIF stream into full-canvas Bitmaps and keeps them, with their delays, in
 * memory. read resets state and parses the header and global color table; readContents then loops
 * over blocks. A graphic control extension sets delay, disposal and transparency for the next
 * image, and each image descriptor is LZW-decoded, composited onto the shared canvas and copied
 * into a Bitmap. nextBitmap and nextDelay step a cyclic pointer through the same lists, and
 * nextBitmap needs at least one frame.
 */
package com.Tortavex.iKuihua.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码：read后得到每一帧（整幅画布）及其延时
 */
public class GifHelper {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * GIF codes are at most 12 bits wide, so the LZW dictionary holds 4096 entries.
	 */
	private static final int MAX_STACK_SIZE = 4096;

	private InputStream in;
	private int status;
	private int width, height;
	/**
	 * gct comes from the header; act is the table for the current image, either its local table or
	 * gct.
	 */
	private int[] gct, act;
	/**
	 * canvas carries composited pixels from frame to frame; savedCanvas is the snapshot restored
	 * for disposal method 3.
	 */
	private int[] canvas, savedCanvas;
	private int ix, iy, iw, ih, lastX, lastY, lastW, lastH;
	private boolean interlace, transparency;
	private int transIndex, delay, dispose, lastDispose;
	private final byte[] block = new byte[256];
	private int blockSize;
	private boolean blockEnd;
	private short[] prefix;
	private byte[] suffix, pixelStack, pixels;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	/**
	 * The index of the frame last returned; nextBitmap advances before returning, so its first
	 * call yields frame 1, or frame 0 when there is only one frame.
	 */
	private int framePointer;

	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		framePointer = 0;
		status = STATUS_OK;
		// The lists are cleared before the null check, so a failed read leaves no stale frames.
		if (is == null) {
			return status = STATUS_OPEN_ERROR;
		}
		in = new BufferedInputStream(is);
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
		} catch (IOException e) {
			// A truncated stream ends here with a format error, but frames decoded before the
			// break stay in the lists.
			status = STATUS_FORMAT_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** 第一帧 */
	public Bitmap getImage() {
		return frames.isEmpty() ? null : frames.get(0);
	}

	/** 下一帧（循环） */
	public Bitmap nextBitmap() {
		// With zero frames the modulo throws ArithmeticException.
		framePointer = (framePointer + 1) % frames.size();
		return frames.get(framePointer);
	}

	/** 当前帧的延时（毫秒） */
	public int nextDelay() {
		// Returns the delay of the frame last returned by nextBitmap.
		return delays.get(framePointer);
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("unexpected end");
		}
		return b;
	}

	private int readShort() throws IOException {
		// GIF stores 16-bit values little-endian, low byte first.
		return readByte() | (readByte() << 8);
	}

	/**
	 * A sub-block is a length byte from 0 to 255 followed by that many bytes, read into block; a
	 * length of 0 ends the sequence.
	 */
	private int readBlock() throws IOException {
		blockSize = readByte();
		int n = 0;
		while (n < blockSize) {
			// Loops because read may return fewer bytes than requested.
			int count = in.read(block, n, blockSize - n);
			if (count < 0) {
				throw new IOException("unexpected end");
			}
			n += count;
		}
		return blockSize;
	}

	private void skip() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int[] readColorTable(int ncolors) throws IOException {
		int[] tab = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			// Each entry is three bytes, red, green and blue, packed into an opaque ARGB int.
			tab[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return tab;
	}

	private void readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) readByte());
		}
		// Reads the six-byte signature but checks only the "GIF" prefix, not the version.
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // 背景色索引
		readByte(); // 宽高比
		if ((packed & 0x80) != 0) {
			// The low three bits n give 2^(n+1) entries; for example, 7 gives 256.
			gct = readColorTable(2 << (packed & 7));
		}
		canvas = new int[width * height];
	}

	private void readContents() throws IOException {
		while (true) {
			// Uses a plain read so that end of stream (-1) ends the loop quietly instead of
			// throwing.
			int code = in.read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				if (readByte() == 0xF9) {
					readGraphicControlExt();
				} else {
					skip();
				}
			} else {
				return; // 0x3B结束，或数据残缺
			}
		}
	}

	private void readGraphicControlExt() throws IOException {
		readByte(); // 块大小
		int packed = readByte();
		// Bits 2–4 of the packed byte hold the disposal method and bit 0 is the transparency flag.
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		// The delay is stored in hundredths of a second, so multiplying by 10 gives milliseconds.
		delay = readShort() * 10;
		transIndex = readByte();
		readByte(); // 块结束
	}

	private void readImage() throws IOException {
		ix = readShort();
		iy = readShort();
		iw = readShort();
		ih = readShort();
		int packed = readByte();
		interlace = (packed & 0x40) != 0;
		act = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : gct;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
			throw new IOException("no color table");
		}
		decodeImageData();
		// Skips any data sub-blocks left when decoding stopped early.
		if (!blockEnd) {
			skip();
		}
		setPixels();
		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		// A zero or missing delay becomes 100 ms.
		delays.add(delay > 0 ? delay : 100);
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// Extension values apply only to the next image, so they are reset after each frame.
		transparency = false;
		delay = 0;
		dispose = 0;
	}

	private void setPixels() {
		// 处理上一帧的处置方式
		if (lastDispose == 2) {
			for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
				for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && savedCanvas != null) {
			// Disposal 3 restores the canvas to its state before the previous frame was drawn.
			System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
		}
		if (dispose == 3) {
			// The snapshot is taken before this frame draws, so the next frame can restore it.
			savedCanvas = canvas.clone();
		}
		// Interlaced rows go in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1. For example, ih 8 gives rows 0,4,2,6,1,3,5,7.
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					if (pass == 2) {
						iline = 4;
					} else if (pass == 3) {
						iline = 2;
						inc = 4;
					} else if (pass == 4) {
						iline = 1;
						inc = 2;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = pixels[i * iw + x] & 0xff;
				// A transparent index leaves the pixel from earlier frames visible.
				if (transparency && index == transIndex) {
					continue;
				}
				// Indexes beyond the active color table are skipped.
				if (index < act.length) {
					canvas[line * width + ix + x] = act[index];
				}
			}
		}
	}

	/** LZW解压当前帧的像素索引 */
	private void decodeImageData() throws IOException {
		int npix = iw * ih;
		if (pixels == null || pixels.length < npix) {
			pixels = new byte[npix];
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}
		blockEnd = false;
		int dataSize = readByte();
		// For dataSize 8, clear is 256, end is 257, the first free code is 258 and codes start at
		// 9 bits.
		int clear = 1 << dataSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		for (int i = 0; i < npix;) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							blockEnd = true;
							break;
						}
						bi = 0;
					}
					// Bits are gathered least-significant first, one byte at a time across
					// sub-block boundaries, until a whole code is available.
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code beyond the next free slot, or the end code, stops decoding; the remaining
				// pixels are zero-filled below.
				if (code > available || code == endOfInfo) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is output directly and becomes the previous code.
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// A code that is not yet in the dictionary stands for the previous string plus its
				// own first character.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the prefix chain pushing suffixes in reverse, so popping the stack yields
				// them in order.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				// Each new entry is the previous code's string plus the current first character.
				// The code width grows when available reaches a power of two, up to 12 bits; for
				// example, a 9-bit mask of 511 becomes 10 bits with mask 1023 once available hits
				// 512.
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// Emits one pixel from the stack per iteration; new codes are read only once the stack
			// is empty.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		// Pixels that were never decoded get color index 0.
		for (int i = pi; i < npix; i++) {
			pixels[i] = 0;
		}
	}
}
