/*
 * Turns a compiled binary XML document into indented text tags held in an internal byte buffer.
 * decodeXml finds the string pool from the header and skips ahead to the first start-element
 * chunk. It then walks start-element and end-element chunks in order, resolving names and
 * attribute values through resolveString and readUtf16String and writing each tag through
 * appendLine. Every multi-byte field is read as a little-endian 32-bit integer by readInt32. The
 * buffer persists across calls, so getXmlBytes returns everything decoded by this instance so far.
 */
package net.qualeren.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BinaryXmlParser {

  private static final String TAG = BinaryXmlParser.class.getName();

  // chunk types
  public static int CHUNK_END_NAMESPACE = 0x00100101;
  public static int CHUNK_START_ELEMENT = 0x00100102;
  public static int CHUNK_END_ELEMENT = 0x00100103;

  public static String INDENT_SPACES = "                                             ";

  private ByteArrayOutputStream output = new ByteArrayOutputStream();

  public BinaryXmlParser() {
  }

  public BinaryXmlParser(byte[] xmlBytes) {
    decodeXml(xmlBytes);
  }

  public byte[] getXmlBytes() {
    return output.toByteArray();
  }

  public void decodeXml(byte[] xmlBytes) {
    // The string count sits at byte 16, and the index table starts after the 0x24-byte header with
    // one 4-byte entry per string, so with 10 strings the string data begins at 0x24 + 40 = 76.
    int numbStrings = readInt32(xmlBytes, 16);
    int sitOff = 0x24; // StringIndexTable offset = header size
    int stOff = sitOff + numbStrings * 4; // StringTable follows
                                          // StrIndexTable

    int xmlTagOff = readInt32(xmlBytes, 0x0c);
    // Fast forward to end of <xml> tag and then through namespace start tags
    for (int ii = xmlTagOff; ii < xmlBytes.length - 4; ii += 4) {
      // The scan moves in 4-byte steps from the offset stored at 0x0c; if no start marker turns
      // up, xmlTagOff keeps that header value.
      if (readInt32(xmlBytes, ii) == CHUNK_START_ELEMENT) {
        xmlTagOff = ii;
        break;
      }
    } // skipping namespaces to first start tag

    // Step through the XML tree element tags and attributes
    int off = xmlTagOff;
    int curIndent = 0;
    int line = -2;
    while (off < xmlBytes.length) {
      int tag0 = readInt32(xmlBytes, off + 0);
      int lineNumber = readInt32(xmlBytes, off + 8);
      int nameNsSi = readInt32(xmlBytes, off + 16);
      int nameSi = readInt32(xmlBytes, off + 20);

      if (tag0 == CHUNK_START_ELEMENT) { // XML_START_ELEMENT
        // The attribute count is the low 16 bits of the word at +28, and attributes begin after
        // the fixed 0x24-byte element header.
        int attrCount = readInt32(xmlBytes, off + 28) & 0xffff;
        off += 0x24;
        String name = resolveString(xmlBytes, sitOff, stOff, nameSi);

        StringBuffer sb = new StringBuffer();

        // Each attribute record is 20 bytes, with the name index at +4, the value string index at
        // +8 and the resource id at +16.
        for (int ii = 0; ii < attrCount; ii++) {
          int attrNameSi = readInt32(xmlBytes, off + 4);
          int attrValueSi = readInt32(xmlBytes, off + 8);
          int attrFlags = readInt32(xmlBytes, off + 12);
          int attrResId = readInt32(xmlBytes, off + 16);
          off += 20;

          String attrName = resolveString(xmlBytes, sitOff, stOff, attrNameSi);
          // A value index stored as 0xFFFFFFFF reads as -1, meaning there is no string, so the
          // resource id is printed in hex instead.
          String attrValue = attrValueSi != -1 ? resolveString(xmlBytes, sitOff, stOff, attrValueSi) : "resourceID 0x" + Integer.toHexString(attrResId);
          sb.append(" " + attrName + "=\"" + attrValue + "\"");
        }

        appendLine(curIndent, "<" + name + sb + ">");
        curIndent++;
        line = lineNumber;
      } else if (tag0 == CHUNK_END_ELEMENT) { // XML_END_ELEMENT
        curIndent--;
        // End-element chunks are 0x18 bytes with no attributes; the indent drops first so the
        // closing tag lines up with its opening tag.
        off += 0x18;
        String name = resolveString(xmlBytes, sitOff, stOff, nameSi);
        appendLine(curIndent, "</" + name + ">  (line " + line + "-" + lineNumber + ")");
      } else {
        // end namespace or any other chunk ends the walk
        break;
      }
    }
  }

  public String resolveString(byte[] xmlBytes, int sitOff, int stOff, int strInd) {
    // A negative index yields null; otherwise the table entry at sitOff + 4*strInd gives the
    // string's offset relative to stOff.
    if (strInd < 0)
      return null;
    int strOff = stOff + readInt32(xmlBytes, sitOff + strInd * 4);
    return readUtf16String(xmlBytes, strOff);
  }

  public void appendLine(int indent, String str) {
    // Two spaces per level, capped at the length of INDENT_SPACES, so level 3 gives 6 spaces; no
    // line separator is added.
    writeText(INDENT_SPACES.substring(0, Math.min(indent * 2, INDENT_SPACES.length())) + str);
  }

  private void writeText(String str) {
    try {
      output.write(str.getBytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String readUtf16String(byte[] xmlBytes, int off) {
    // The length is a little-endian 16-bit character count; data starts 2 bytes later in 2-byte
    // units, the first byte of each unit is kept, and the result is decoded with the default
    // charset.
    int len = (xmlBytes[off + 1] << 8 & 0xff00) | (xmlBytes[off] & 0xff);

    byte[] bytes = new byte[len];
    for (int ii = 0; ii < len; ii++) {
      bytes[ii] = (xmlBytes[off + 2 + ii * 2]);
    }
    return new String(bytes);
  }

  public int readInt32(byte[] xmlBytes, int off) {
    // Little-endian, so bytes 02 01 10 00 give 0x00100102, CHUNK_START_ELEMENT; the masks strip
    // sign extension from negative bytes.
    int b3 = xmlBytes[off + 3] << 24 & 0xff000000;
    int b2 = xmlBytes[off + 2] << 16 & 0xff0000;
    int b1 = xmlBytes[off + 1] << 8 & 0xff00;
    int b0 = xmlBytes[off] & 0xff;
    return b3 | b2 | b1 | b0;
  }
}
