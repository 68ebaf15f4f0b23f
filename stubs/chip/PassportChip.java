/*
 * Stand-in for a passport's NFC chip (a device): it holds the passport application with DG1
 * (the MRZ) and answers SELECT and READ BINARY as a chip does, with status words 9000, 6A82
 * (not found) and 6D00 (unknown instruction).
 */
package chip;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Serves only the DG1 file, built as a tag-61 TLV holding the MRZ under tag 5F1F, read in plain
 * after selecting the application; a real ICAO 9303 chip refuses DG1 reads until BAC or PACE has
 * been done.
 */
public final class PassportChip implements IUniversalNfcTag {
    private static final String PASSPORT_AID = "A0000002471001";

    public final byte[] dg1;
    private boolean applicationSelected;
    private byte[] selectedFile;

    public PassportChip(String mrz) {
        byte[] text = mrz.getBytes(StandardCharsets.US_ASCII);
        dg1 = new byte[text.length + 5];
        dg1[0] = 0x61;
        dg1[1] = (byte) (text.length + 3);
        dg1[2] = 0x5F;
        dg1[3] = 0x1F;
        dg1[4] = (byte) text.length;
        System.arraycopy(text, 0, dg1, 5, text.length);
    }

    @Override
    public byte[] sendApduCommand(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 255;
        if (ins == 0xA4 && apdu[2] == 0x04) {
            applicationSelected = hex(Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 255))).equals(PASSPORT_AID);
            return sw(applicationSelected ? 0x9000 : 0x6A82);
        }
        if (ins == 0xA4 && apdu[2] == 0x02) {
            boolean found = applicationSelected && apdu[5] == 0x01 && apdu[6] == 0x01;
            selectedFile = found ? dg1 : null;
            return sw(found ? 0x9000 : 0x6A82);
        }
        if (ins == 0xB0) {
            if (selectedFile == null) {
                return sw(0x6986);
            }
            int offset = ((apdu[2] & 255) << 8) | (apdu[3] & 255);
            int length = apdu.length > 4 ? apdu[4] & 255 : 0;
            int end = Math.min(selectedFile.length, offset + length);
            byte[] data = Arrays.copyOfRange(selectedFile, Math.min(offset, end), end);
            byte[] reply = Arrays.copyOf(data, data.length + 2);
            reply[data.length] = (byte) 0x90;
            return reply;
        }
        return sw(0x6D00);
    }

    private static byte[] sw(int word) {
        return new byte[]{(byte) (word >> 8), (byte) word};
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
