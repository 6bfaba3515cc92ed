// Small replacement for ksoap2's SoapSerializationEnvelope: writes the request body as a SOAP envelope and reads the answer's body back into SoapObjects.
package org.ksoap2.serialization;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    private static final String ENV_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV_12 = "http://www.w3.org/2003/05/soap-envelope";

    public final int version;
    /** true: the request's properties carry the method's namespace (as .NET services expect). */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;
    public String encodingStyle;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    String envelopeNamespace() {
        return version == VER12 ? ENV_12 : ENV_11;
    }

    /** The request as SOAP XML text. */
    public String write() throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        XmlSerializer xml = Xml.newSerializer();
        StringWriter out = new StringWriter();
        xml.setOutput(out);
        xml.startDocument("UTF-8", null);
        xml.setPrefix("soap", envelopeNamespace());
        xml.startTag(envelopeNamespace(), "Envelope");
        if (encodingStyle != null) {
            xml.attribute(envelopeNamespace(), "encodingStyle", encodingStyle);
        }
        xml.startTag(envelopeNamespace(), "Body");
        xml.setPrefix("m", body.getNamespace());
        xml.startTag(body.getNamespace(), body.getName());
        String childNs = dotNet ? body.getNamespace() : "";
        for (int i = 0; i < body.names.size(); i++) {
            xml.startTag(childNs, body.names.get(i));
            Object value = body.values.get(i);
            // A value goes out as its String.valueOf text, so a nested SoapObject becomes its
            // toString text here, whereas ksoap2 writes it as nested child elements; a null value
            // leaves the element empty.
            if (value != null) xml.text(String.valueOf(value));
            xml.endTag(childNs, body.names.get(i));
        }
        xml.endTag(body.getNamespace(), body.getName());
        xml.endTag(envelopeNamespace(), "Body");
        xml.endTag(envelopeNamespace(), "Envelope");
        xml.endDocument();
        return out.toString();
    }

    /** Reads the answer: bodyIn becomes the Body's first element; a SOAP Fault is thrown as an IOException. */
    public void read(String response) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(response));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            event = parser.next();
        }
        if (event == XmlPullParser.END_DOCUMENT) throw new IOException("no SOAP Body in the answer");
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        if (event != XmlPullParser.START_TAG) throw new IOException("empty SOAP Body in the answer");
        Object read = readElement(parser);
        // A Fault is thrown here as an IOException, whereas ksoap2 puts a SoapFault, itself an
        // IOException, into bodyIn.
        if (read instanceof SoapObject && "Fault".equals(((SoapObject) read).getName())) {
            SoapObject fault = (SoapObject) read;
            String text = fault.names.contains("faultstring") ? String.valueOf(fault.getProperty("faultstring"))
                    : fault.toString();
            throw new IOException("SOAP fault: " + text);
        }
        bodyIn = read instanceof SoapObject ? read
                : new SoapObject(parser.getNamespace(), parser.getName()).addProperty(parser.getName(), read);
    }

    /** At a START_TAG: a SoapObject when the element has child elements, else its text. Ends on its END_TAG. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("SOAP answer ends inside " + object.getName());
            }
        }
        // A text-only element comes back as a plain String, where ksoap2 gives a SoapPrimitive.
        return hasChildren ? object : text.toString();
    }
}
