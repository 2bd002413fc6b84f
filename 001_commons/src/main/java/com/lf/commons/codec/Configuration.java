/*
 * Holds a string-keyed table of text settings and reads and writes it in two forms, a
 * properties-style text file and an XML document, each optionally gzip or deflate compressed.
 * Typed values pass through TypeHandler codecs looked up by type name, so every value is kept as a
 * String. Loading first peeks at the start of the stream to detect compression, then rewinds and
 * decodes, and records the detected compression and encoding in the fields that saving later
 * reads. A save therefore writes back in the same compression and encoding that the last load
 * found, unless the setters change them in between. The entry table can be swapped at run time for
 * a secure table or an insertion-ordered ItemMap, but not both at once.
 */
package com.lf.commons.codec;

import com.lf.commons.util.ItemMap;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.security.DatabaseSecureHashtable;
import com.lf.commons.keys.KeyDatabase;
import com.lf.commons.security.KeyDatabaseProvider;
import com.lf.commons.security.ProviderSecureHashtable;
import com.lf.commons.security.SecureHashtable;
import com.lf.commons.xml.XmlOutputter;
import com.lf.commons.xml.XmlUtil;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;
import org.jaxen.XPath;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;

/**
 * Load, save and the object get/set methods are synchronized on the instance, while the plain
 * accessors rely on Hashtable's own per-call locking, so a sequence of accessor calls is not
 * atomic.
 */
public class Configuration {

    /**
     * The three compression names are the only values setCompression accepts; saving compares
     * against them to pick the stream wrapper, and loading sets one of them from what it detects.
     */
    public static final String FORMAT_UNCOMPRESSED = "UNCOMPRESSED";
    public static final String FORMAT_GZIPPED = "GZIPPED";
    public static final String FORMAT_DEFLATED = "DEFLATED";
    /**
     * A marker, not a charset name: it means ISO-8859-1 bytes with ConfigurationHelper escaping,
     * and it is written literally into the text header and the XML encoding attribute so a later
     * load can recognise it.
     */
    public static final String ENCODING_ISO_8859_1_ESCAPES = "ISO-8859-1 Unicode Escapes";

    /**
     * Maps each key String to its value String; typed setters convert to text before storing, so
     * non-String values never enter the table.
     */
    protected Hashtable entries = new Hashtable(10);
    /**
     * Maps a type name, as returned by TypeHandler.getTypeName, to its handler; lookups by Class
     * use Class.getName, so the two names must agree for a handler to be found.
     */
    protected Hashtable handlers = new Hashtable(0);
    /**
     * Always one of the three FORMAT_ constants, because both constructors and setCompression only
     * assign those.
     */
    protected String compression;
    /**
     * Either ENCODING_ISO_8859_1_ESCAPES or a canonical charset name from Charset.name, as set by
     * setEncoding.
     */
    protected String encoding;
    /**
     * Free text written as leading comment lines or a comment element; null means nothing is
     * written.
     */
    protected String comment;
    /**
     * When true, saving writes keys in natural String order; otherwise in Hashtable enumeration
     * order.
     */
    protected boolean sorted;
    /**
     * When true, each load empties the entries first; when false, loaded keys are merged and
     * overwrite matching existing keys.
     */
    protected boolean clearOnLoad;


    /**
     * Registers the standard handlers, then sets uncompressed, escaped ISO-8859-1, no comment,
     * unsorted and clear-on-load.
     */
    public Configuration() {
        registerDefaultHandlers();
        compression = FORMAT_UNCOMPRESSED;
        encoding = ENCODING_ISO_8859_1_ESCAPES;
        this.comment = null;
        this.sorted = false;
        this.clearOnLoad = true;
    }

    /**
     * Same defaults as the no-argument constructor, but a false argument leaves the handler table
     * empty so the caller can register only its own codecs.
     */
    public Configuration(boolean registerDefaults) {
        if (registerDefaults) {
            registerDefaultHandlers();
        }
        compression = FORMAT_UNCOMPRESSED;
        encoding = ENCODING_ISO_8859_1_ESCAPES;
        this.comment = null;
        this.sorted = false;
        this.clearOnLoad = true;
    }

    /**
     * Each call fetches a shared codec from CodecRegistry and files it under its type name; a
     * later addHandler with the same name replaces it.
     */
    private void registerDefaultHandlers() {
        addHandler(CodecRegistry.getCodec(String.class));
        addHandler(CodecRegistry.getCodec(Date.class));
        addHandler(CodecRegistry.getCodec(Color.class));
        addHandler(CodecRegistry.getCodec(String[].class));
        addHandler(CodecRegistry.getCodec(byte[].class));
        addHandler(CodecRegistry.getCodec(char[].class));
        addHandler(CodecRegistry.getCodec(Configuration.class));
        addHandler(CodecRegistry.getCodec(LocaleCode.class));
        addHandler(CodecRegistry.getCodec(FileSystemOptions.class));
        addHandler(CodecRegistry.getCodec(Class.class));
        addHandler(CodecRegistry.getCodec(File.class));
        addHandler(CodecRegistry.getCodec(File[].class));
        addHandler(CodecRegistry.getCodec(Properties.class));
        addHandler(CodecRegistry.getCodec(IdentityProvider[].class));
        addHandler(CodecRegistry.getCodec(Byte.class));
        addHandler(CodecRegistry.getCodec(Short.class));
        addHandler(CodecRegistry.getCodec(Integer.class));
        addHandler(CodecRegistry.getCodec(Long.class));
        addHandler(CodecRegistry.getCodec(Character.class));
        addHandler(CodecRegistry.getCodec(Float.class));
        addHandler(CodecRegistry.getCodec(Double.class));
        addHandler(CodecRegistry.getCodec(Boolean.class));
    }

    /**
     * Empties both tables when the object is collected; this touches only this instance's maps.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (entries!=null) entries.clear();
        if (handlers!=null) handlers.clear();
    }

    /**
     * Removes entries only; handlers, comment, encoding and compression are kept.
     */
    public void clear() {
        try {
            entries.clear();
        } catch (Exception ex) {
        }
    }

    /**
     * Hashtable rejects a null key or value with NullPointerException, which is caught here and
     * reported as false.
     */
    public boolean putEntry(String id, String result) {
        try {
            entries.put(id, result);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null for a missing key, which callers such as getObject and equals test for.
     */
    protected String getEntry(String id) {
        try {
            return (String) entries.get(id);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A null handler throws on getTypeName and yields false; a handler whose name is already
     * present replaces the earlier one.
     */
    public boolean addHandler(TypeHandler handler) {
        try {
            handlers.put(handler.getTypeName(), handler);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null when no handler has that name or the name is null.
     */
    public TypeHandler getHandlerByName(String datatype) {
        try {
            return (TypeHandler) handlers.get(datatype);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Looks up by Class.getName, so array types use their JVM names, for example a String array is
     * found under "[Ljava.lang.String;".
     */
    public TypeHandler getHandler(Class datatype) {
        try {
            return (TypeHandler) handlers.get(datatype.getName());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns true even if no handler had that name; only a null argument yields false.
     */
    public boolean removeHandlerByName(String datatype) {
        try {
            handlers.remove(datatype);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A null class throws on getName and yields false.
     */
    public boolean removeHandler(Class datatype) {
        try {
            handlers.remove(datatype.getName());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * After this, setObject and getObject fail for every type until handlers are added again.
     */
    public boolean clearHandlers() {
        try {
            handlers.clear();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Opens the named file, delegates to the stream overload, then closes the stream.
     */
    public void loadProperties(String source) throws IOException {
        FileInputStream in = new FileInputStream(new File(source));
        loadProperties(in);
        in.close();
    }

    public void loadProperties(File source) throws IOException {
        FileInputStream in = new FileInputStream(source);
        loadProperties(in);
        in.close();
    }

    /**
     * Reads through a Commons VFS file object; any failure, checked or not, is rethrown unchanged.
     */
    public void loadProperties(FileObject source) {
        InputStream in;

        try {
            in = source.getContent().getInputStream();
            loadProperties(in);
            in.close();
        } catch (Throwable we) {
            throw rethrow(we);
        }

    }

    /**
     * Works in two passes over the same buffered data: one to find the encoding header, one to
     * read comment lines and entries. Both passes rely on mark and reset, so the whole input is
     * kept in the buffer.
     */
    public synchronized void loadProperties(InputStream source) throws IOException {
        // Size of both the sniffing buffer and the BufferedInputStream buffer.
        final int S_READ = 4096;
        //                                                                buffer read
        byte[]inBuffer = new byte[S_READ];
        int inRead;
        BufferedInputStream bufferedInput;
        LineNumberReader in = null;
        String lline;
        String cline;
        String newEncoding;
        String compr;
        String enc;
        int equalsPosition;

        // Clearing happens before anything is read, so with clearOnLoad set even an input that
        // fails to parse leaves the table empty.
        if (clearOnLoad==true) clear();

        bufferedInput = new BufferedInputStream(source, S_READ);
        //                                                           remember the whole file
        bufferedInput.mark(Integer.MAX_VALUE);
        //                                                   test for GZIP or deflate compression
        if ((inRead=bufferedInput.read(inBuffer))==0) return;
        // Compression is detected by trial: the first block is fed to a GZIPInputStream, and any
        // decoded byte marks it gzipped; any exception just means it is not.
        compr = FORMAT_UNCOMPRESSED;
        try {
            if (new GZIPInputStream(new ByteArrayInputStream(inBuffer)).read(inBuffer,0,inRead)>0) compr = FORMAT_GZIPPED;
        } catch (Exception ex) {}
        // Deflate is only tried if gzip failed, because a gzip stream would not inflate as raw
        // zlib data anyway and gzip takes priority.
        if (compr.equals(FORMAT_UNCOMPRESSED)) try {
            if (new InflaterInputStream(new ByteArrayInputStream(inBuffer)).read(inBuffer,0,inRead)>0) compr = FORMAT_DEFLATED;
        } catch (Exception ex) {}
        //                                             reset, to allow re-reading the file on load
        bufferedInput.reset();
        // The header line itself is ASCII, so the first pass reads with ISO-8859-1 whatever the
        // real file encoding is.
        enc = StandardCharsets.ISO_8859_1+"";
        // Without a header line the file is treated as escaped ISO-8859-1; this reset means a
        // previous load's encoding is not carried over.
        encoding = ENCODING_ISO_8859_1_ESCAPES;
        // Wraps the rewound stream in the decompressor matching the detected format before reading
        // text lines.
        switch (compr) {
            case FORMAT_UNCOMPRESSED -> in = new LineNumberReader(new InputStreamReader(bufferedInput, enc));
            case FORMAT_GZIPPED -> in = new LineNumberReader(new InputStreamReader(new GZIPInputStream(bufferedInput), enc));
            case FORMAT_DEFLATED -> in = new LineNumberReader(new InputStreamReader(new InflaterInputStream(bufferedInput), enc));
        }
        // determine encoding from the "#! encoding=" header line
        while ((lline=in.readLine())!=null) {
            // Blank lines are skipped so they do not end the header search.
            if (lline.trim().isEmpty()) continue;
            // Strips a leading "#!" with optional spaces, the word encoding and "="; if nothing
            // was stripped the line is not the header. For "#! encoding=UTF-8" the remainder is
            // "UTF-8".
            newEncoding = lline.replaceFirst("(^[\\s]*#[\\!][\\s]*encoding[\\s]*=)","");
            // A shorter result means the prefix matched; the trimmed remainder becomes both the
            // stored encoding and the charset for the second pass.
            if (lline.length()> newEncoding.length()) {
                newEncoding = newEncoding.trim();
                // setEncoding stores the canonical name, while enc keeps the text as written; both
                // name the same charset. An unknown name throws UnsupportedEncodingException out
                // of this method.
                if (!ENCODING_ISO_8859_1_ESCAPES.equals(newEncoding)) {
                    setEncoding(enc=newEncoding);
                }
                break;
            }
            // Removes a leading "#" to test whether this is a comment line.
            cline = lline.replaceFirst("(^[\\s]*#)","");
            // The search stops at the first non-comment line, so an encoding header placed after
            // any entry is never found.
            if (lline.length()==cline.length()) break;
        }
        //                                      reset, after having read the header
        bufferedInput.reset();
        // Second pass, now reading with the charset found in the header, and recording the
        // detected compression so the next save reuses it.
        switch (compr) {
            case FORMAT_UNCOMPRESSED -> {
                in = new LineNumberReader(new InputStreamReader(bufferedInput, enc));
                setCompression(FORMAT_UNCOMPRESSED);
            }
            case FORMAT_GZIPPED -> {
                in = new LineNumberReader(new InputStreamReader(new GZIPInputStream(bufferedInput), enc));
                setCompression(FORMAT_GZIPPED);
            }
            case FORMAT_DEFLATED -> {
                in = new LineNumberReader(new InputStreamReader(new InflaterInputStream(bufferedInput), enc));
                setCompression(FORMAT_DEFLATED);
            }
        }
        // Escaped mode decodes each entry line with decodeEscaped; any other encoding uses
        // decodePlain.
        boolean iso = encoding.equals(ENCODING_ISO_8859_1_ESCAPES);
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder(0);
        // True until the first non-comment line; only the leading block of comment lines becomes
        // the comment.
        boolean commentLines = true;

        while ((lline=in.readLine())!=null) {
            if (lline.trim().isEmpty()) continue;
            // cline is the line without its leading "#", used both for the test and as the comment
            // text.
            cline = lline.replaceFirst("(^[\\s]*#)","");
            // A comment line inside the leading block is collected, except the encoding header,
            // which is detected again here and dropped.
            if (lline.length()> cline.length() && commentLines) {
                newEncoding = lline.replaceFirst("(^[\\s]*#[\\!][\\s]*encoding[\\s]*=)","");
                // Line lengths equal means the encoding prefix did not match, so this is an
                // ordinary comment line.
                if (lline.length()==newEncoding.length()) {
                    if (builder.length()>0) builder.append(lineSeparator);
                    // Lines are joined with the platform separator and lose one leading space,
                    // which undoes the "# " that saveProperties writes. For "#  two spaces" the
                    // stored line is " two spaces".
                    builder.append(cline.replaceFirst("(^[ ])",""));
                }
                continue;
            }
            // From here on every non-blank line, including ones beginning with "#", is decoded and
            // split as an entry.
            commentLines = false;
            lline = iso?ConfigurationHelper.decodeEscaped(lline):ConfigurationHelper.decodePlain(lline);
            // Splits at the first "=", so "a=b=c" stores key "a" with value "b=c"; a line with no
            // "=" is dropped.
            if ((equalsPosition=lline.indexOf('='))>-1) {
                putEntry(lline.substring(0,equalsPosition), lline.substring(equalsPosition+1));
            }
        }
        // The comment is replaced even when empty, so a file without leading comments leaves an
        // empty string rather than null.
        setComment(builder.toString());
    }

    public void loadXml(String source) throws IOException {
        FileInputStream in = new FileInputStream(new File(source));
        loadXml(in);
        in.close();
    }

    public void loadXml(File source) throws IOException {
        FileInputStream in = new FileInputStream(source);
        loadXml(in);
        in.close();
    }

    /**
     * Reads through a Commons VFS file object and rethrows any failure unchanged.
     */
    public void loadXml(FileObject source) {
        InputStream in;

        try {
            in = source.getContent().getInputStream();
            loadXml(in);
            in.close();
        } catch (Throwable we) {
            throw rethrow(we);
        }

    }

    /**
     * Detects compression the same way as loadProperties, then parses the document with JDOM and
     * reads the encoding attribute, the comment element and each variable element.
     */
    public synchronized void loadXml(InputStream source) {
        final int S_READ = 4096;
        //                                                                buffer read
        byte[]inBuffer = new byte[S_READ];
        int inRead;
        BufferedInputStream bufferedInput;
        InputStream inputStream;
        String compr;

        try {
        // Clearing comes before parsing, so a malformed document still empties the table when
        // clearOnLoad is set.
        if (clearOnLoad==true) clear();

        bufferedInput = new BufferedInputStream(source, S_READ);
        //                                                           remember the whole file
        bufferedInput.mark(Integer.MAX_VALUE);
        //                                                   test for GZIP or deflate compression
        if ((inRead=bufferedInput.read(inBuffer))==0) return;
        // Trial decompression of the first block, gzip first and deflate second, exactly as in
        // loadProperties.
        compr = FORMAT_UNCOMPRESSED;
        try {
            if (new GZIPInputStream(new ByteArrayInputStream(inBuffer)).read(inBuffer,0,inRead)>0) compr = FORMAT_GZIPPED;
        } catch (Exception ex) {}
        if (compr.equals(FORMAT_UNCOMPRESSED)) try {
            if (new InflaterInputStream(new ByteArrayInputStream(inBuffer)).read(inBuffer,0,inRead)>0) compr = FORMAT_DEFLATED;
        } catch (Exception ex) {}
        //                                             reset, to allow re-reading the file on load
        bufferedInput.reset();

        // The parser reads from the matching decompressor, and the detected format is stored so a
        // later saveXml writes the same compression.
        if (compr.equals(FORMAT_GZIPPED)) {
            inputStream = new GZIPInputStream(bufferedInput);
            setCompression(FORMAT_GZIPPED);
        } else if (compr.equals(FORMAT_DEFLATED)) {
            inputStream = new InflaterInputStream(bufferedInput);
            setCompression(FORMAT_DEFLATED);
        } else {
            inputStream = bufferedInput;
            setCompression(FORMAT_UNCOMPRESSED);
        }

        try {
            // The XML parser determines the character set itself from the document's declaration;
            // the encoding attribute only chooses between escaped and plain decoding of the text.
            SAXBuilder parser = new SAXBuilder();
            parser.setValidation(false);
            // Validation, DTD loading and external entities are all switched off, so parsing does
            // not fetch any external resource named in the document.
            parser.setFeature("http://xml.org/sax/features/validation", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = parser.build(inputStream);
            List nodes;
            XPath xpath;
                // A missing encoding attribute means escaped mode; an unknown charset name makes
                // setEncoding throw, which ends up as IllegalArgumentException below.
                xpath = new JDOMXPath("/configuration/@encoding");
                Attribute attrEncoding = (Attribute) xpath.selectSingleNode(doc);
                if (attrEncoding!=null) setEncoding(attrEncoding.getValue());
                else setEncoding(ENCODING_ISO_8859_1_ESCAPES);
                boolean iso = encoding.equals(ENCODING_ISO_8859_1_ESCAPES);
                // read <comment> </comment>
                xpath = new JDOMXPath("/configuration/comment");
                Element elem = (Element) xpath.selectSingleNode(doc);
                if (elem!=null) {
                    String str = elem.getText();
                    Attribute attr = elem.getAttribute("format");
                    // Base64 text is decoded to bytes, read as ISO-8859-1 and then unescaped; this
                    // mirrors how saveXml writes text that is not XML-safe, whatever the encoding.
                    if (attr!=null && attr.getValue().equals("base64")) {
                        byte[]buffer = (byte[])CodecRegistry.getCodec(byte[].class).decode(str);
                        str = ConfigurationHelper.decodeEscaped(new String(buffer, StandardCharsets.ISO_8859_1));
                    } else if (iso) {
                        str = ConfigurationHelper.decodeEscaped(str);
                    }
                    setComment(str);
                }
                // read <variable> </variable>
                xpath = new JDOMXPath("/configuration/variable");
                // Every variable element directly under the root becomes one entry, in document
                // order, so a repeated name keeps the last value.
                nodes = xpath.selectNodes(doc);
                if (nodes!=null) {
                    nodes.size();
                    Iterator iterator = nodes.iterator();
                    while (iterator.hasNext()) {
                        elem = (Element) iterator.next();
                        Attribute attr = elem.getAttribute("name");
                        // A variable without a name attribute is stored under the empty key.
                        String name = "";
                        String data;
                        if (attr!=null) name = attr.getValue();
                        data = elem.getText();
                        attr = elem.getAttribute("format");
                        // In base64 form both the name attribute and the element text are encoded,
                        // so both are decoded with the same byte codec.
                        if (attr!=null && attr.getValue().equals("base64")) {
                            TypeHandler handler = CodecRegistry.getCodec(byte[].class);
                            byte[]nameBuffer = (byte[])handler.decode(name);
                            name = ConfigurationHelper.decodeEscaped(new String(nameBuffer, StandardCharsets.ISO_8859_1));
                            byte[]dataBuffer = (byte[])handler.decode(data);
                            data = ConfigurationHelper.decodeEscaped(new String(dataBuffer, StandardCharsets.ISO_8859_1));
                        } else if (iso) {
                            name = ConfigurationHelper.decodeEscaped(name);
                            data = ConfigurationHelper.decodeEscaped(data);
                        }
                        putEntry(name,data);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or decode failure is printed and surfaces as an IllegalArgumentException
            // with no message.
            throw new IllegalArgumentException();
        }
        } catch (Throwable we) {
            throw rethrow(we);
        }
    }

    public void saveProperties(String f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        saveProperties(out);
        out.close();
    }

    public void saveProperties(File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        saveProperties(out);
        out.close();
    }

    /**
     * Serialises twice: first into memory only to learn the byte count for a Content-Length
     * attribute where the VFS provider needs one, then for real. Failures in the sizing pass are
     * ignored and the real write still runs.
     */
    public void saveProperties(FileObject f) {
        try {
            try {
                ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
                saveProperties(tempOutput);
                if (VFSUtils.isContentLengthRequired(f)) {
                    f.getContent().setAttribute("Content-Length", tempOutput.size());
                }
            } catch (Exception e) {
            }
            OutputStream out = f.getContent().getOutputStream();
            saveProperties(out);
            out.close();
        } catch (Throwable we) {
            throw rethrow(we);
        }

    }

    /**
     * Writes the comment, the encoding header and then one key=value line per entry. It finishes
     * any compressor but does not close the caller's stream, which the public overloads close
     * themselves.
     */
    public synchronized void saveProperties(OutputStream out) throws IOException {
        Enumeration keys;
        String key;
        String value;
        BufferedWriter output;
        StringTokenizer token;
        String lineSeparator = System.getProperty("line.separator");
        OutputStream outputStream;
        // The wrapper follows the current compression field, which the last load or setCompression
        // chose.
        if (compression.equals(FORMAT_GZIPPED)) outputStream = new GZIPOutputStream(out);
        else if (compression.equals(FORMAT_DEFLATED)) outputStream = new DeflaterOutputStream(out);
        else outputStream = out;
        boolean iso = encoding.equals(ENCODING_ISO_8859_1_ESCAPES);
        // In escaped mode the bytes are ISO-8859-1 and ConfigurationHelper escapes what that
        // charset cannot hold; otherwise the named charset is used directly.
        String enc = iso ? (StandardCharsets.ISO_8859_1+"") : encoding;
        output = new BufferedWriter(new OutputStreamWriter(outputStream, enc));
        if (comment!=null) {
            // Splitting on both CR and LF drops empty lines, so a comment "a\n\nb" is written as
            // two comment lines, "# a" and "# b".
            token = new StringTokenizer(comment,"\n\r");
            while (token.hasMoreTokens()) {
                output.write("# "+token.nextToken()+lineSeparator);
            }
            output.write(lineSeparator);
        }
        // The header is always written, so loadProperties can recover the encoding; in escaped
        // mode it names the marker rather than a charset.
        output.write("#! encoding="+encoding+lineSeparator);
        output.write(lineSeparator);
        // Keys are copied out and sorted with natural String order, which orders by character
        // code, so "Zeta" comes before "alpha".
        if (sorted) {
            Vector<String> vector = new Vector<>(0);
            keys = entries.keys();
            while (keys.hasMoreElements()) {
                vector.addElement((String) keys.nextElement());
            }
            Collections.sort(vector);
            int cnt = vector.size();
            for (int i=0; i<cnt; i++) {
                key = (String) vector.elementAt(i);
                value = (String) entries.get(key);
                // Keys are escaped with the key flag set, and values without it, so the key and
                // value escaping rules can differ.
                key = iso?ConfigurationHelper.encodeEscaped(key,true):ConfigurationHelper.encodePlain(key);
                value = iso?ConfigurationHelper.encodeEscaped(value,false):ConfigurationHelper.encodePlain(value);
                output.write(key+"="+value+lineSeparator);
            }
            vector.removeAllElements();
        } else {
            keys = entries.keys();
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = (String) entries.get(key);
                key = iso?ConfigurationHelper.encodeEscaped(key,true):ConfigurationHelper.encodePlain(key);
                value = iso?ConfigurationHelper.encodeEscaped(value,false):ConfigurationHelper.encodePlain(value);
                output.write(key+"="+value+lineSeparator);
            }
        }
        // finish writes the gzip or deflate trailer without closing the underlying stream; without
        // it the compressed output would be incomplete.
        output.flush();
        if (outputStream instanceof GZIPOutputStream) ((GZIPOutputStream)outputStream).finish();
        else if (outputStream instanceof DeflaterOutputStream) ((DeflaterOutputStream)outputStream).finish();
    }

    public void saveXml(String f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        saveXml(out);
        out.close();
    }

    public void saveXml(File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        saveXml(out);
        out.close();
    }

    public void saveXml(FileObject f) {
        try {
            try {
                ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
                saveXml(tempOutput);
                if (VFSUtils.isContentLengthRequired(f)) {
                    f.getContent().setAttribute("Content-Length", tempOutput.size());
                }
            } catch (Exception e) {
            }
            OutputStream out = f.getContent().getOutputStream();
            saveXml(out);
            out.close();
        } catch (Throwable we) {
            throw rethrow(we);
        }

    }

    /**
     * Builds a JDOM document with version and encoding attributes, an optional comment element and
     * one variable element per entry, then writes it pretty-printed with the current compression
     * and charset.
     */
    public synchronized void saveXml(OutputStream out) {
        try {
        Enumeration keys;
        String key;
        String value;
        BufferedWriter output;
        OutputStream outputStream;

        if (compression.equals(FORMAT_GZIPPED)) outputStream = new GZIPOutputStream(out);
        else if (compression.equals(FORMAT_DEFLATED)) outputStream = new DeflaterOutputStream(out);
        else outputStream = out;
        boolean iso = encoding.equals(ENCODING_ISO_8859_1_ESCAPES);
        String enc = iso ? (StandardCharsets.ISO_8859_1+"") : encoding;
        output = new BufferedWriter(new OutputStreamWriter(outputStream, enc));
        Element elem;
        Format frmt;
        Element configuration = new Element("configuration");
        Document doc = new Document(configuration);
        configuration.setAttribute(new Attribute("version", "1.0"));
        configuration.setAttribute(new Attribute("encoding", encoding));
        if (comment!=null) {
            elem = new Element("comment");
            // Text goes in plainly when escaped mode is on or it is XML-safe; otherwise it is
            // base64 of its escaped ISO-8859-1 bytes, with format="base64" to tell loadXml.
            if (iso || XmlUtil.isXmlSafe(comment, true)) {
                elem.addContent(XmlUtil.escape((iso?ConfigurationHelper.encodeEscaped(comment,false):comment),null));
            } else {
                byte[]dataBuffer = ConfigurationHelper.encodeEscaped(comment,false).getBytes(StandardCharsets.ISO_8859_1);
                elem.addContent(CodecRegistry.getCodec(byte[].class).encode(dataBuffer));
                elem.setAttribute(new Attribute("format","base64"));
            }
            configuration.addContent(elem);
        }
        TypeHandler handler;
        if (sorted) {
            Vector<String> vector = new Vector<>(0);
            keys = entries.keys();
            while (keys.hasMoreElements()) {
                vector.addElement((String) keys.nextElement());
            }
            Collections.sort(vector);
            int cnt = vector.size();
            for (int i=0; i<cnt; i++) {
                key = (String) vector.elementAt(i);
                value = (String) entries.get(key);
                elem = new Element("variable");
                configuration.addContent(elem);
                // A key and value stay as readable text only if both are XML-safe; if either
                // fails, both go into base64 in the same element.
                if (iso||(XmlUtil.isXmlSafe(key, true)&&XmlUtil.isXmlSafe(value, true))) {
                    key = iso?ConfigurationHelper.encodeEscaped(key,true):key;
                    value = iso?ConfigurationHelper.encodeEscaped(value,false):value;
                    elem.setAttribute(new Attribute("name",XmlUtil.escape(key,null)));
                    elem.addContent(XmlUtil.escape(value,null));
                } else {
                    // The base64 branch always uses escaped ISO-8859-1 bytes, independent of the
                    // chosen encoding, which is what loadXml reverses.
                    elem.setAttribute(new Attribute("format","base64"));
                    handler = CodecRegistry.getCodec(byte[].class);
                    byte[]dataBuffer;
                    dataBuffer = ConfigurationHelper.encodeEscaped(key,true).getBytes(StandardCharsets.ISO_8859_1);
                    elem.setAttribute(new Attribute("name",handler.encode(dataBuffer)));
                    dataBuffer = ConfigurationHelper.encodeEscaped(value,false).getBytes(StandardCharsets.ISO_8859_1);
                    elem.addContent(handler.encode(dataBuffer));
                }
            }
            vector.removeAllElements();
        } else {
            keys = entries.keys();
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = (String) entries.get(key);
                elem = new Element("variable");
                configuration.addContent(elem);
                if (iso||(XmlUtil.isXmlSafe(key, true)&&XmlUtil.isXmlSafe(value, true))) {
                    key = iso?ConfigurationHelper.encodeEscaped(key,true):key;
                    value = iso?ConfigurationHelper.encodeEscaped(value,false):value;
                    elem.setAttribute(new Attribute("name",XmlUtil.escape(key,null)));
                    elem.addContent(XmlUtil.escape(value,null));
                } else {
                    elem.setAttribute(new Attribute("format","base64"));
                    handler = CodecRegistry.getCodec(byte[].class);
                    byte[]dataBuffer;
                    dataBuffer = ConfigurationHelper.encodeEscaped(key,true).getBytes(StandardCharsets.ISO_8859_1);
                    elem.setAttribute(new Attribute("name",handler.encode(dataBuffer)));
                    dataBuffer = ConfigurationHelper.encodeEscaped(value,false).getBytes(StandardCharsets.ISO_8859_1);
                    elem.addContent(handler.encode(dataBuffer));
                }
            }
        }
        // The output declaration names enc, so in escaped mode the XML declares ISO-8859-1 while
        // the encoding attribute carries the marker.
        frmt = Format.getPrettyFormat();
        frmt.setEncoding(enc);
        frmt.setLineSeparator(System.getProperty("line.separator"));
        XmlOutputter io = new XmlOutputter(frmt);
        io.output(doc, output);
        output.flush();
        // As in saveProperties, the compressor is finished but the caller's stream stays open.
        if (outputStream instanceof GZIPOutputStream) ((GZIPOutputStream)outputStream).finish();
        else if (outputStream instanceof DeflaterOutputStream) ((DeflaterOutputStream)outputStream).finish();
        } catch (Throwable we) {
            throw rethrow(we);
        }

    }

    /**
     * Each numeric setter stores the decimal text from the wrapper's toString, which the matching
     * getter parses back.
     */
    public boolean setByte(String id, byte value) {
        return putEntry(id, Byte.toString(value));
    }

    public boolean setShort(String id, short value) {
        return putEntry(id, Short.toString(value));
    }

    public boolean setInt(String id, int value) {
        return putEntry(id, Integer.toString(value));
    }

    public boolean setLong(String id, long value) {
        return putEntry(id, Long.toString(value));
    }

    public boolean setChar(String id, char value) {
        return putEntry(id, Character.toString(value));
    }

    /**
     * Float.toString may produce exponent form, for example 1e10f is stored as "1.0E10", which
     * Float.parseFloat reads back unchanged.
     */
    public boolean setFloat(String id, float value) {
        return putEntry(id, Float.toString(value));
    }

    public boolean setDouble(String id, double value) {
        return putEntry(id, Double.toString(value));
    }

    /**
     * Stores "true" or "false"; getBoolean only recognises the exact lowercase "true".
     */
    public boolean setBoolean(String id, boolean value) {
        return putEntry(id, String.valueOf(value));
    }

    /**
     * Encodes any object with the handler registered under the name of its runtime class. A null
     * object throws on getClass and is stored as the text "null", which getObject turns back into
     * null.
     */
    public synchronized boolean setObject(String id, Object object) {
        String err = null;

        try {
            // The lookup uses the exact runtime class name and does not search superclasses or
            // interfaces.
            TypeHandler handler = (TypeHandler) handlers.get(object.getClass().getName());
            if (handler==null) err = "No handler for object type available: "+object.getClass().getName();
            // With no handler this call throws on the null handler, and the prepared message is
            // used for the IllegalArgumentException below.
            return putEntry(id, handler.encode(object));
        } catch (Exception e) {
            if (object==null) return putEntry(id, "null");
            // If the handler itself fails while encoding, err is still null and the exception
            // carries no message.
            throw new IllegalArgumentException(err);
        }
    }

    /**
     * A null type name is rejected explicitly; otherwise it scans a snapshot of the handler names.
     */
    public boolean hasHandler(String datatype) {
        if (datatype==null) throw new NullPointerException();
        String[] candidates = getHandlerNames();
        for (String candidate : candidates) {
            if (candidate.equals(datatype)) return true;
        }
        return false;
    }

    public boolean hasHandler(Class datatype) {
        String[] candidates = getHandlerNames();
        for (String candidate : candidates) {
            if (candidate.equals(datatype.getName())) return true;
        }
        return false;
    }

    /**
     * Builds a snapshot array in Hashtable enumeration order; later changes to the handlers do not
     * affect it.
     */
    public String[] getHandlerNames() {
        String[] result = new String[handlers.size()];
        int i = 0;
        Enumeration keys = handlers.keys();

        while (keys.hasMoreElements()) {
            result[i] = (String) keys.nextElement();
            i++;
        }

        return result;
    }

    /**
     * A name that Class.forName cannot load leaves a null slot, so the array keeps the same length
     * as getHandlerNames.
     */
    public Class[] getHandlerClasses() {
        String[] names = getHandlerNames();
        Class[] classes = new Class[names.length];

        for (int i=0; i<names.length; i++) {
             try {
                 classes[i] = Class.forName(names[i]);
             } catch (Exception ex) {
             }
        }

        return classes;
    }

    /**
     * A missing key passes null to the parser, which throws; that and any malformed or
     * out-of-range text become IllegalArgumentException. "300" fails here because it exceeds the
     * byte range.
     */
    public byte getByte(String id) {
        try {
            return Byte.parseByte((String) entries.get(id));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same parsing, but every failure, including a missing key, returns the fallback.
     */
    public byte getByte(String id, byte fallback) {
        try {
            return Byte.parseByte((String) entries.get(id));
        } catch (Exception ex) {
            return fallback;
        }
    }

    public short getShort(String id) {
        try {
            return Short.parseShort((String) entries.get(id));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public short getShort(String id, short fallback) {
        try {
            return Short.parseShort((String) entries.get(id));
        } catch (Exception ex) {
            return fallback;
        }
    }

    public int getInt(String id) {
        try {
            return Integer.parseInt((String) entries.get(id));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public int getInt(String id, int fallback) {
        try {
            return Integer.parseInt((String) entries.get(id));
        } catch (Exception ex) {
            return fallback;
        }
    }

    public long getLong(String id) {
        try {
            return Long.parseLong((String) entries.get(id));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public long getLong(String id, long fallback) {
        try {
            return Long.parseLong((String) entries.get(id));
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Returns the first character only; a missing key or an empty value throws
     * IllegalArgumentException.
     */
    public char getChar(String id) {
        try {
            return ((String) entries.get(id)).charAt(0);
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public char getChar(String id, char fallback) {
        try {
            return ((String) entries.get(id)).charAt(0);
        } catch (Exception ex) {
            return fallback;
        }
    }

    public float getFloat(String id) {
        try {
            return Float.parseFloat((String) entries.get(id));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public float getFloat(String id, float fallback) {
        try {
            return Float.parseFloat((String) entries.get(id));
        } catch (Exception ex) {
            return fallback;
        }
    }

    public double getDouble(String id) {
        try {
            return Double.parseDouble((String) entries.get(id));
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public double getDouble(String id, double fallback) {
        try {
            return Double.parseDouble((String) entries.get(id));
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Only the exact text "true" gives true, so "TRUE" or "yes" read as false; a missing key
     * throws.
     */
    public boolean getBoolean(String id) {
        try {
            return ((String) entries.get(id)).equals("true");
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public boolean getBoolean(String id, boolean fallback) {
        try {
            return ((String) entries.get(id)).equals("true");
        } catch (Exception ex) {
            return fallback;
        }
    }

    /**
     * Finds the handler by type name and decodes the stored text; the text "null" returns null
     * without calling the handler, and a missing handler or a decode failure becomes
     * IllegalArgumentException.
     */
    public synchronized Object getObject(String id, String datatype) {
        try {
            TypeHandler handler = (TypeHandler) handlers.get(datatype);
            String res = getEntry(id);
            if (res!=null&&res.equals("null")) return null;
            return handler.decode(res);
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Like the strict form, but a stored "null", a missing handler or any decode failure returns
     * the fallback.
     */
    public Object getObject(String id, String datatype, Object fallback) {
        try {
            TypeHandler handler = (TypeHandler) handlers.get(datatype);
            String res = getEntry(id);
            if (res!=null&&res.equals("null")) return fallback;
            return handler.decode(res);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Alias for the Class-typed getObject.
     */
    public <T> T getValue(String id, Class<T> datatype) {
        return getObject(id, datatype);
    }

    public <T> T getValueOrDefault(String id, Class<T> datatype, T fallback) {
        return getObject(id, datatype, fallback);
    }

    /**
     * The cast to T is unchecked, so a handler that decodes to another type only fails where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getObject(String id, Class<T> datatype) {
        return (T) getObject(id, datatype.getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject(String id, Class<T> datatype, T fallback) {
        return (T) getObject(id, datatype.getName(), fallback);
    }

    /**
     * Enumerates the live table, in its own order rather than the sorted save order.
     */
    public Enumeration keys() {
        return this.entries.keys();
    }

    /**
     * Returns the table itself, not a copy, so changes made through it show in this configuration.
     */
    public Hashtable getEntries() {
        return entries;
    }

    public Hashtable getHandlers() {
        return handlers;
    }

    /**
     * Anything other than the three FORMAT_ names throws; a null argument throws
     * NullPointerException from equals.
     */
    public void setCompression(String compression) {
        if (!(compression.equals(FORMAT_UNCOMPRESSED)||compression.equals(FORMAT_GZIPPED)||compression.equals(FORMAT_DEFLATED))) {
            throw new IllegalArgumentException();
        } else {
            this.compression = compression;
        }
    }

    public String getCompression() {
        return compression;
    }

    /**
     * Normalises the name through Charset.forName, for example "utf8" is stored as "UTF-8";
     * unknown or malformed names throw UnsupportedEncodingException.
     */
    public void setEncoding(String encoding) throws UnsupportedEncodingException {
        if (encoding.equals(ENCODING_ISO_8859_1_ESCAPES)) this.encoding = ENCODING_ISO_8859_1_ESCAPES;
        else {
            try {
                this.encoding = Charset.forName(encoding).name();
            } catch (UnsupportedCharsetException | IllegalCharsetNameException un) {
                throw new UnsupportedEncodingException(encoding);
            }
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Affects only saving; the in-memory table and keys() are not reordered.
     */
    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public boolean isSorted() {
        return this.sorted;
    }

    /**
     * A null key makes Hashtable throw, which is reported as false.
     */
    public boolean containsKey(String id) {
        try {
            return entries.containsKey(id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true whether or not the key existed; only a null key yields false.
     */
    public boolean removeEntry(String id) {
        try {
            entries.remove(id);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Counts and removes every key starting with the prefix, for example "db." removes "db.url"
     * and "db.user" and returns 2; an empty prefix removes all entries and a null prefix returns
     * 0.
     */
    public int removePrefix(String prefix) {
        int res = 0;
        try {
            Vector<String> found = new Vector<>(0);
            Enumeration<?> keys = entries.keys();
            String k;
            // Matching keys are gathered first and removed afterwards, so the table is not altered
            // while its enumeration is still running.
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                if (k.startsWith(prefix)) found.addElement(k);
            }
            res = found.size();
            for (String key : found) {
                entries.remove(key);
            }
            found.removeAllElements();
        } catch (Exception ex) {
            return 0;
        }
        return res;
    }

    /**
     * Number of entries; handlers are not counted.
     */
    public int size2() {
        return this.entries.size();
    }

    /**
     * Compares only entries: same count and, for each key here, an equal value under the same key
     * in the other; comment, encoding, compression and handlers are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Configuration cfg) {
            if (this.entries.size()==cfg.getEntries().size()) {
                Enumeration<?> keys = this.entries.keys();
                String key;
                while (keys.hasMoreElements()) {
                    key = (String) keys.nextElement();
                    // A key missing from the other configuration gives null there, which never
                    // equals a stored value, so the result is false.
                    if (!this.getEntry(key).equals(cfg.getEntry(key))) return false;
                }
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    /**
     * A non-null database moves every entry into a DatabaseSecureHashtable; null moves them back
     * into a plain Hashtable, and does nothing if the table is not secure.
     */
    public void setSecureStore(KeyDatabase database, String databaseId) {
        Enumeration<?> keys;
        String k;
        int size;
        if (database!=null) {
            // Securing twice, or securing an ordered table, is refused, because the table can only
            // be one of the special types at a time.
            if (this.entries instanceof SecureHashtable) {
                throw new IllegalStateException("Configuration is already secure");
            }
            if (this.entries instanceof ItemMap) {
                throw new IllegalStateException("Configuration cannot be both ordered and secure");
            }
            Hashtable old = this.entries;
            size = old.size();
            // Entries are copied one by one into the new table, and the old one is then emptied so
            // the values remain only in the new store.
            this.entries = new DatabaseSecureHashtable(database, databaseId, size);
            keys = old.keys();
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                this.entries.put(k, (String) old.get(k));
            }
            old.clear();
        } else {
            // Without a secure table there is nothing to convert back.
            if (!(this.entries instanceof SecureHashtable)) return;
            SecureHashtable old = (SecureHashtable) this.entries;
            size = old.size();
            this.entries = new Hashtable(size);
            keys = old.keys();
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                this.entries.put(k, (String) old.get(k));
            }
            old.clear();
        }
    }

    /**
     * Same conversion as the KeyDatabase variant, but the secure table gets its keys through the
     * provider.
     */
    public void setSecureStore(KeyDatabaseProvider kdp, String databaseId) {
        if (kdp!=null) {
            Enumeration<?> keys;
            if (this.entries instanceof SecureHashtable) {
                throw new IllegalStateException("Configuration is already secure");
            }
            if (this.entries instanceof ItemMap) {
                throw new IllegalStateException("Configuration cannot be both ordered and secure");
            }
            Hashtable old = this.entries;
            String k;
            int size = old.size();
            this.entries = new ProviderSecureHashtable(kdp, databaseId, size);
            keys = old.keys();
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                this.entries.put(k, (String) old.get(k));
            }
            old.clear();
        } else {
            if (!(this.entries instanceof SecureHashtable)) return;
            SecureHashtable old = (SecureHashtable) this.entries;
            int size = old.size();
            this.entries = new Hashtable(size);
            Enumeration<?> keys = old.keys();
            String k;
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                this.entries.put(k, (String) old.get(k));
            }
            old.clear();
        }
    }

    /**
     * True while the entries live in any SecureHashtable, whichever setSecureStore variant created
     * it.
     */
    public boolean isSecure() {
        return this.entries instanceof SecureHashtable;
    }

    /**
     * True copies the entries into an ItemMap, false copies them back into a plain Hashtable; each
     * direction does nothing when already in that state.
     */
    public void setOrdered(boolean ordered) {
        if (ordered) {
            if (this.entries instanceof ItemMap) return;
            if (this.entries instanceof SecureHashtable) {
                // Ordering is refused on a secure table, matching the check in setSecureStore.
                throw new IllegalStateException("Configuration cannot be both secure and ordered");
            }
            Hashtable old = this.entries;
            int size = old.size();
            this.entries = new ItemMap(size);
            Enumeration<?> keys = old.keys();
            String k;
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                this.entries.put(k, (String) old.get(k));
            }
            old.clear();
        } else {
            if (!(this.entries instanceof ItemMap)) return;
            ItemMap old = (ItemMap) this.entries;
            int size = old.size();
            this.entries = new Hashtable(size);
            Enumeration<?> keys = old.keys();
            String k;
            while (keys.hasMoreElements()) {
                k = (String) keys.nextElement();
                this.entries.put(k, (String) old.get(k));
            }
            old.clear();
        }
    }

    /**
     * True while the entries live in an ItemMap.
     */
    public boolean isOrdered() {
        return this.entries instanceof ItemMap;
    }

    /**
     * Read at the start of each load; false lets several files be merged into one configuration.
     */
    public void setClearOnLoad(boolean clearOnLoad) {
        this.clearOnLoad = clearOnLoad;
    }

    public boolean isClearOnLoad() {
        return clearOnLoad;
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the compiler does not demand a throws clause for
        // checked exceptions; the RuntimeException return type lets callers write "throw
        // rethrow(e)" so their code paths end there.
        throw (T) thrown;
    }

    /**
     * Aliases that delegate straight to setInt, setBoolean, getObject and setObject.
     */
    public boolean putInt(String id, int value) {
        return setInt(id, value);
    }

    public boolean putBoolean(String id, boolean value) {
        return setBoolean(id, value);
    }

    /**
     * Same behaviour as getObject, including IllegalArgumentException on failure.
     */
    public <T> T get(String id, Class<T> datatype) {
        return getObject(id, datatype);
    }

    public <T> T get(String id, Class<T> datatype, T fallback) {
        return getObject(id, datatype, fallback);
    }

    /**
     * Stores via the type handler, so a type without a registered handler throws
     * IllegalArgumentException.
     */
    public boolean set(String id, Object object) {
        return setObject(id, object);
    }
}
