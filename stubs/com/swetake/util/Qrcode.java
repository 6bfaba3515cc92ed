// Small replacement for the swetake Qrcode encoder: the QR code modules of some bytes, computed by ZXing.
package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class Qrcode {
    private char errorCorrect = 'M';
    private char encodeMode = 'B';
    private int version;

    /** 'L', 'M', 'Q' or 'H'. */
    public void setQrcodeErrorCorrect(char level) {
        errorCorrect = level;
    }

    /** 'N' numbers, 'A' alphanumeric, 'B' bytes; ZXing picks the same or a more compact mode that holds the bytes. */
    public void setQrcodeEncodeMode(char mode) {
        encodeMode = mode;
    }

    /** 1 to 40; 0 picks the smallest that fits. */
    public void setQrcodeVersion(int version) {
        this.version = version;
    }

    /** The modules, [x][y] (column first), true for dark; an empty array when the bytes do not fit. */
    public boolean[][] calQrcode(byte[] data) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // ISO-8859-1 maps each byte to one character, so the code holds exactly these bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        if (version > 0) hints.put(EncodeHintType.QR_VERSION, version);
        try {
            String content = new String(data, StandardCharsets.ISO_8859_1);
            if (encodeMode == 'N' && !content.matches("[0-9]*")) return new boolean[0][0];
            ByteMatrix matrix = Encoder.encode(content, level(), hints).getMatrix();
            boolean[][] out = new boolean[matrix.getWidth()][matrix.getHeight()];
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) out[x][y] = matrix.get(x, y) == 1;
            }
            return out;
        } catch (WriterException e) {
            return new boolean[0][0];
        }
    }

    private ErrorCorrectionLevel level() {
        switch (errorCorrect) {
            case 'L':
                return ErrorCorrectionLevel.L;
            case 'Q':
                return ErrorCorrectionLevel.Q;
            case 'H':
                return ErrorCorrectionLevel.H;
            default:
                return ErrorCorrectionLevel.M;
        }
    }
}
