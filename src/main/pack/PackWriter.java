/*
 * Builds the resource pack s.0 from a text description. main reads the 5x7 glyphs, tokenizes s.txt
 * and parses it into numbered entries of items and named let objects; build then writes one blob
 * per entry behind a header of offsets. While an entry is written, writeObject, payload and the
 * image and font helpers share the static state o, slots, emitted and curEntry, so entries are
 * written one at a time. An object is written in full once per entry; a second use, or an item
 * exported by a dependency, becomes a reference number from refFor. Images come out as indexed PNG
 * pieces, sounds as silent WAVs and word lists as a packed bit trie.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the resource pack "s" (the JAR entry /s.0) from the plain text description s.txt beside
 * it. Run: java PackWriter.java <dir of s.txt> <output dir>. The byte layout is in README.md.
 */
public class PackWriter {

    // Object kinds of GameState.readObject
    static final int K_SHORT = -4, K_BYTE = -3, K_BOOL = -2, K_INT = 5, K_PALETTE = 33, K_TEXT = 35,
            K_FONT = 36, K_FRAMESET2 = 37, K_DATA = 41, K_CHARMAP = 51, K_FRAMES = 52, K_RECOLOR = 53,
            K_FRAMESET = 71, K_SOUND = 83, K_MOTION = 85, K_TIMELINE = 88, K_SHORTS = 89, K_PNG = 90,
            K_WORDS = 93, K_LABEL = 98, K_PIC = 68, K_FILL = 96, K_FRAME = 97,
            K_BOX = 64, K_LIST = 69;

    /**
     * Base directory for s.txt, font5x7.txt and every word file.
     */
    static Path dir;
    /**
     * Objects bound by let; each is written only where an item or an argument refers to it.
     */
    static final Map<String, Node> names = new HashMap<>();
    /**
     * Sorted by id, so build writes the blobs and their offsets in the same ascending order.
     */
    static final TreeMap<Integer, Entry> entries = new TreeMap<>();
    /**
     * Insertion order is kept because sheetLayout gives sheet cells in this order: file glyphs
     * first, then v0..v10.
     */
    static final Map<String, Glyph> glyphs = new LinkedHashMap<>();

    /** A parsed object: its type word, positional arguments, key=value options and children. */
    static final class Node {
        String type;
        List<Object> args = new ArrayList<>();
        Map<String, String> opts = new HashMap<>();
        List<Node> children = new ArrayList<>();
        String refName;        // @name
        int refEntry = -1, refItem;   // @E.K
        int ownerEntry = -1, ownerItem;   // set when the node is a top-level item
        String text() { return (String) args.get(0); }
        int num(int i) { return ((Number) args.get(i)).intValue(); }
        Node node(int i) { return (Node) args.get(i); }
        /**
         * Option values go through Integer.decode, so 0x10 and #10 both give 16 and a leading zero
         * means octal; an absent key gives def.
         */
        int opt(String k, int def) { return opts.containsKey(k) ? Integer.decode(opts.get(k)) : def; }
        boolean flag(String k) { return opts.containsKey(k); }
    }

    static final class Entry {
        int id;
        int[] deps = new int[0];
        TreeMap<Integer, Node> items = new TreeMap<>();
        /**
         * Counts up to the highest item number, so items 0 and 3 give 4, and the missing 1 and 2
         * are written as null.
         */
        int itemCount() { return items.isEmpty() ? 0 : items.lastKey() + 1; }
    }

    static final class Glyph {
        String[] rows;
    }

    public static void main(String[] a) throws Exception {
        dir = Paths.get(a.length > 0 ? a[0] : "src/main/pack");
        Path out = Paths.get(a.length > 1 ? a[1] : "target/classes");
        // Glyphs are read first because sheetLayout and the glyph payloads read them during build.
        readGlyphs(dir.resolve("font5x7.txt"));
        parse(new String(Files.readAllBytes(dir.resolve("s.txt")), StandardCharsets.UTF_8));
        byte[] pack = build();
        Files.createDirectories(out);
        Files.write(out.resolve("s.0"), pack);
        System.out.println("PackWriter: " + out.resolve("s.0") + " " + pack.length + " bytes, "
                + entries.size() + " entries");
    }

    /* ---------------------------------------------------------------- parsing ---------- */

    static List<String> toks;
    /**
     * Cursor into toks shared by parse, parseObject and parseArg; each consumes tokens by
     * advancing it.
     */
    static int tp;

    static void parse(String src) {
        toks = new ArrayList<>();
        int i = 0, n = src.length();
        while (i < n) {
            char c = src.charAt(i);
            // A # starts a comment only when whitespace or the end of the text follows it, so a
            // colour word such as #ff8000 stays a token.
            if (c == '#' && (i + 1 >= n || Character.isWhitespace(src.charAt(i + 1)))) {
                while (i < n && src.charAt(i) != '\n') i++;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                // A string token keeps a leading quote as a marker for parseArg and drops the
                // closing one; \n becomes a newline and any other escaped character stands for
                // itself, so \" gives a quote.
                StringBuilder b = new StringBuilder("\"");
                i++;
                while (src.charAt(i) != '"') {
                    char d = src.charAt(i++);
                    if (d == '\\') {
                        char e = src.charAt(i++);
                        b.append(e == 'n' ? '\n' : e);
                    } else {
                        b.append(d);
                    }
                }
                i++;
                toks.add(b.toString());
            } else if (c == '(' || c == ')' || c == '[' || c == ']') {
                toks.add(String.valueOf(c));
                i++;
            } else {
                int s = i;
                while (i < n && !Character.isWhitespace(src.charAt(i)) && "()[]\"".indexOf(src.charAt(i)) < 0) i++;
                toks.add(src.substring(s, i));
            }
        }
        tp = 0;
        Entry cur = null;
        while (tp < toks.size()) {
            String t = toks.get(tp++);
            if (t.equals("entry")) {
                cur = new Entry();
                cur.id = Integer.parseInt(toks.get(tp++));
                // The deps list takes every following all-digit token, so the entry header ends at
                // the first token that is not a number.
                if (tp < toks.size() && toks.get(tp).equals("deps")) {
                    tp++;
                    List<Integer> d = new ArrayList<>();
                    while (tp < toks.size() && toks.get(tp).matches("\\d+")) d.add(Integer.parseInt(toks.get(tp++)));
                    cur.deps = d.stream().mapToInt(Integer::intValue).toArray();
                }
                entries.put(cur.id, cur);
            } else if (t.equals("item")) {
                int k = Integer.parseInt(toks.get(tp++));
                Node node = parseObject();
                // An object written directly is owned by this entry at item k; a reference is not,
                // and build later makes its target owned by the first entry that places it, if
                // nothing owns it yet.
                if (node.ownerEntry < 0 && node.refName == null && node.refEntry < 0) {
                    node.ownerEntry = cur.id;
                    node.ownerItem = k;
                }
                cur.items.put(k, node);
            } else if (t.equals("let")) {
                String name = toks.get(tp++);
                // A named object gets no owner here and is written in full wherever it is used,
                // unless some item places it.
                names.put(name, parseObject());
            } else {
                throw new IllegalStateException("unexpected " + t + " near token " + tp);
            }
        }
    }

    /**
     * Number of positional arguments per type; -1 marks the types whose arguments are plain words
     * of any count.
     */
    static final Map<String, Integer> ARITY = new HashMap<>();
    static final Set<String> FLAGS = new HashSet<>(Arrays.asList("keep", "multi", "hidden", "scaled",
            "fixed", "clips", "wrap", "indicators", "check", "hollow"));
    static {
        String[] a = {"null 0", "text 1", "int 1", "short 1", "byte 1", "bool 1", "data 1", "nibbles 1",
                "cells -1", "image 3", "glyphsheet 1", "recolor 2", "font 3", "letters 3", "numbers 3",
                "nine 4", "frames 2", "label 6", "pic 5", "fill 5", "frame 6", "box 5", "list 4",
                "motion 3", "timeline 1", "sound 0", "words -1", "row 2", "textimage 5"};
        // Each string is split into the type word and its count.
        for (String x : a) ARITY.put(x.split(" ")[0], Integer.parseInt(x.split(" ")[1]));
    }

    // One object: its type word, a fixed number of arguments (numbers, "strings", [lists],
    // @references), then flags and key=value options, then ( children ) for containers
    static Node parseObject() {
        String t = toks.get(tp++);
        Node node = new Node();
        // @E.K names item K of entry E and any other @word names a let object; a reference takes
        // no arguments, options or children.
        if (t.startsWith("@")) {
            String r = t.substring(1);
            if (r.matches("\\d+\\.\\d+")) {
                node.refEntry = Integer.parseInt(r.substring(0, r.indexOf('.')));
                node.refItem = Integer.parseInt(r.substring(r.indexOf('.') + 1));
            } else {
                node.refName = r;
            }
            node.type = "ref";
            return node;
        }
        node.type = t;
        Integer arity = ARITY.get(t);
        if (arity == null) throw new IllegalStateException("unknown object type " + t + " near token " + tp);
        if (arity >= 0) {
            for (int i = 0; i < arity; i++) node.args.add(parseArg());
        } else {   // cells and words take any number of plain words
            while (tp < toks.size() && (toks.get(tp).matches("\\d+,\\d+") || toks.get(tp).endsWith(".txt"))) node.args.add(toks.get(tp++));
        }
                // Flags are stored with an empty value and key=value words are split at the first
                // =; the first token of neither form ends the options.
                while (tp < toks.size()) {
            String a = toks.get(tp);
            if (FLAGS.contains(a)) { node.opts.put(a, ""); tp++; }
            else if (a.matches("[a-z]+=.*")) { node.opts.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1)); tp++; }
            else break;
        }
        // Children follow in parentheses and are parsed as whole objects up to the closing
        // parenthesis.
        if (tp < toks.size() && toks.get(tp).equals("(")) {
            tp++;
            while (!toks.get(tp).equals(")")) node.children.add(parseObject());
            tp++;
        }
        return node;
    }

    static Object parseArg() {
        String a = toks.get(tp);
        if (a.equals("[")) {
            tp++;
            List<Integer> v = new ArrayList<>();
            while (!toks.get(tp).equals("]")) v.add(Integer.decode(toks.get(tp++)));
            tp++;
            return v;
        }
        if (a.startsWith("@")) return parseObject();
        tp++;
        if (a.startsWith("\"")) return a.substring(1);
        // A # word is hexadecimal: #ff8000 gives 0xff8000, that is 16744448.
        if (a.startsWith("#")) return Integer.valueOf(Integer.parseInt(a.substring(1), 16));
        return Integer.decode(a);
    }

    /* --------------------------------------------------------------- glyphs ---------- */

    static void readGlyphs(Path p) throws IOException {
        // The file holds blocks of a name line and exactly seven pixel rows; empty lines and lines
        // starting with "# " between blocks are skipped.
        List<String> lines = Files.readAllLines(p, StandardCharsets.UTF_8);
        int i = 0;
        while (i < lines.size()) {
            String l = lines.get(i);
            if (l.startsWith("# ") || l.isEmpty()) { i++; continue; }
            Glyph g = new Glyph();
            g.rows = new String[7];
            for (int r = 0; r < 7; r++) g.rows[r] = lines.get(i + 1 + r);
            glyphs.put(l, g);
            // Steps past the name line and its seven rows.
            i += 8;
        }
        // the tiles' values 0..10 in their own small digits, as glyphs "v0".."v10" of the sheet
        for (int v = 0; v <= 10; v++) {
            Glyph g = new Glyph();
            // Value glyphs are built from VALUES, not read from the file, and are added after it,
            // so they take the last sheet cells.
            g.rows = VALUES[v].split("/");
            glyphs.put("v" + v, g);
        }
    }

    /* --------------------------------------------------------------- output ---------- */

    static final class Out {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        /**
         * u8 keeps only the low 8 bits, so u8(-1) writes 0xff; s16 and s32 are big-endian,
         * s16(0x1234) giving 0x12 0x34.
         */
        void u8(int v) { b.write(v); }
        void s16(int v) { b.write(v >> 8); b.write(v); }
        void s32(int v) { s16(v >> 16); s16(v); }
        void raw(byte[] d) { b.write(d, 0, d.length); }
        byte[] bytes() { return b.toByteArray(); }
        int size() { return b.size(); }
    }

    // State of the entry being written: its object table and its dependencies' item counts
    static Out o;
    /**
     * Table slots used so far in the current entry, counting named and inline objects; it goes
     * into the entry header.
     */
    static int slots;
    static Entry curEntry;
    /**
     * Maps each node already written in this entry to its slot; identity keys keep nodes built
     * separately apart.
     */
    static Map<Node, Integer> emitted;

    static byte[] build() {
        // an object placed as an item by name is exported from that entry
        for (Entry e : entries.values())
            for (Map.Entry<Integer, Node> it : e.items.entrySet()) {
                Node t = resolve(it.getValue());
                // An object is claimed only when nothing owns it yet, so the first entry by id
                // that places a named object exports it.
                if (t.ownerEntry < 0) { t.ownerEntry = e.id; t.ownerItem = it.getKey(); }
            }
        // Ids run from 0 to the highest entry id; an id with no entry gets offset 0.
        int count = entries.lastKey() + 1;
        Map<Integer, byte[]> blobs = new TreeMap<>();
        for (Entry e : entries.values()) blobs.put(e.id, writeEntry(e));
        // The header is two ints, a short count and one int offset per id: for ids 0 to 2 that is
        // 8 + 2 + 12 = 22 bytes, so the first blob starts at 22.
        int headerSize = 8 + 2 + 4 * count;
        Out f = new Out();
        int total = headerSize;
        for (byte[] b : blobs.values()) total += b.length;
        f.s32(0);          // chunk size 0: one chunk, /s.0
        f.s32(total);
        f.s16(count);
        int off = headerSize;
        for (int i = 0; i < count; i++) {
            // Offsets count from the start of the file and grow by each blob's length in id order,
            // the order in which the blobs are appended below.
            f.s32(blobs.containsKey(i) ? off : 0);
            if (blobs.containsKey(i)) off += blobs.get(i).length;
        }
        for (byte[] b : blobs.values()) f.raw(b);
        return f.bytes();
    }

    /**
     * Resets the per-entry state and writes items 0..n-1 into o first, so the slot count is known;
     * the header (dependency count, dependency ids, item count, slot count) is then put in front.
     */
    static byte[] writeEntry(Entry e) {
        curEntry = e;
        o = new Out();
        slots = 0;
        emitted = new IdentityHashMap<>();
        int n = e.itemCount();
        for (int k = 0; k < n; k++) {
            Node item = e.items.get(k);
            // A gap in the item numbers is written as 1, like a null object.
            if (item == null) o.s16(1); else writeObject(resolve(item), true);
        }
        Out h = new Out();
        h.s16(e.deps.length);
        for (int d : e.deps) h.s16(d);
        h.s16(n);
        h.s16(slots);
        h.raw(o.bytes());
        return h.bytes();
    }

    static Node resolve(Node n) {
        if (n.refName != null) {
            Node t = names.get(n.refName);
            if (t == null) throw new IllegalStateException("no object named " + n.refName);
            return resolve(t);
        }
        if (n.refEntry >= 0) {
            Node t = entries.get(n.refEntry).items.get(n.refItem);
            if (t == null) throw new IllegalStateException("no item @" + n.refEntry + "." + n.refItem);
            return resolve(t);
        }
        return n;
    }

    // A reference to a node already in the table or exported by a dependency, or -1
    static int refFor(Node n) {
        // Reference numbers: 0 starts a new object, 1 is null, then come the items of each
        // dependency in deps order, then this entry's own slots. With deps 3 and 5, where entry 3
        // has 4 items and entry 5 has 2, item 1 of entry 5 is 2 + 4 + 1 = 7 and slot 0 of this
        // entry is 2 + 6 + 0 = 8.
        Integer slot = emitted.get(n);
        int base = 0;
        for (int d : curEntry.deps) {
            Entry de = entries.get(d);
            // An object owned by a dependency is referred to by its item there, even if it was
            // also written in this entry.
            if (n.ownerEntry == d) return 2 + base + n.ownerItem;
            base += de.itemCount();
        }
        if (slot != null) return 2 + base + slot;
        return -1;
    }

    // An object as readObject reads it: ref, then (withKind) the kind byte, then the payload
    static void writeObject(Node n, boolean withKind) {
        // A null node is written as 1, an object already known as its reference, and anything else
        // as 0, then its kind byte when withKind is set, then its payload.
        n = resolve(n);
        if (n.type.equals("null")) { o.s16(1); return; }
        int ref = refFor(n);
        if (ref >= 0) { o.s16(ref); return; }
        o.s16(0);
        if (withKind) o.u8(kindOf(n));
        // The slot is taken before the payload, so an object's slot number is below those of the
        // objects nested in it, and any later use of the same node becomes a reference.
        emitted.put(n, slots++);
        payload(n);
    }

    // An anonymous inline object (a nested array or block): takes a table slot, no kind byte
    static void inline() {
        // The 0 marks a new object, and the slot counter still advances so later slot numbers stay
        // in step.
        o.s16(0);
        slots++;
    }

    static int kindOf(Node n) {
        switch (n.type) {
            case "text": return K_TEXT;
            case "int": return K_INT;
            case "short": return K_SHORT;
            case "byte": return K_BYTE;
            case "bool": return K_BOOL;
            case "data": case "nibbles": case "cells": return K_DATA;
            case "image": case "glyphsheet": return K_PNG;
            case "recolor": return K_RECOLOR;
            case "font": return K_FONT;
            case "letters": case "numbers": case "nine": case "frames": return K_FRAMESET;
            case "label": return K_LABEL;
            case "pic": return K_PIC;
            case "fill": return K_FILL;
            case "frame": return K_FRAME;
            // A box's kind is 64 plus its mode, so mode 1 gives 65.
            case "box": return K_BOX + n.num(0);
            case "list": {   // a menu (its items are rows) is a selection list (kind 70, Widget mode 2)
                // A list with at least one row child is kind 70; any other list is 69.
                for (Node c : n.children) if (resolve(c).type.equals("row")) return K_LIST + 1;
                return K_LIST;
            }
            case "row": return K_LIST;
            case "textimage": return K_PNG;
            case "motion": return K_MOTION;
            case "timeline": return K_TIMELINE;
            case "sound": return K_SOUND;
            case "words": return K_WORDS;
        }
        throw new IllegalStateException("unknown type " + n.type);
    }

    @SuppressWarnings("unchecked")
    static List<Integer> list(Node n, int i) { return (List<Integer>) n.args.get(i); }

    static void payload(Node n) {
        switch (n.type) {
            case "text": {
                // Text is ISO-8859-1 with a trailing zero counted in its length: HI is written as
                // 00 03 48 49 00.
                byte[] t = n.text().getBytes(StandardCharsets.ISO_8859_1);
                o.s16(t.length + 1);
                o.raw(t);
                o.u8(0);
                return;
            }
            case "int": o.s32(n.num(0)); return;
            case "short": o.s16(n.num(0)); return;
            case "byte": o.u8(n.num(0)); return;
            case "bool": o.u8(n.num(0)); return;
            case "data": {   // raw bytes
                List<Integer> v = list(n, 0);
                // A 32-bit byte count, then the bytes.
                o.s32(v.size());
                for (int x : v) o.u8(x);
                return;
            }
            case "nibbles": {   // 27 values, two per byte, high first, each byte stored minus 128
                List<Integer> v = list(n, 0);
                byte[] d = new byte[14];
                // Values 3 and 10 share the byte 0x3A (58), which is stored as 58 - 128 = -70,
                // that is 0xBA; the 28th nibble of the 14 bytes stays 0.
                for (int i = 0; i < v.size(); i++) d[i / 2] |= (i % 2 == 0 ? v.get(i) << 4 : v.get(i));
                o.s32(14);
                for (byte x : d) o.u8((x & 0xff) - 128);
                return;
            }
            case "cells": {   // board squares "row,col": one byte each, row<<4|col, stored minus 128
                o.s32(n.args.size());
                for (Object c : n.args) {
                    String[] rc = ((String) c).split(",");
                    // Square 7,7 gives 0x77 = 119, stored as 119 - 128 = -9 and written as 0xF7.
                    o.u8((Integer.parseInt(rc[0]) << 4 | Integer.parseInt(rc[1])) - 128);
                }
                return;
            }
            case "image": {   // W H fill [border=colour] [keep]
                int w = n.num(0), h = n.num(1);
                // Palette index 0 is the fill and index 1 the border; without border= the border
                // is the fill colour again, and a given value drops its leading #.
                int[] pal = {n.num(2), n.opts.containsKey("border") ? Integer.parseInt(n.opts.get("border").substring(1), 16) : n.num(2)};
                byte[] px = new byte[w * h];
                // Only the outermost ring of pixels takes index 1.
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++)
                        px[y * w + x] = (byte) (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 1 : 0);
                // hollow makes index 0 transparent, and keep becomes the image's keep byte.
                png(w, h, pal, px, n.flag("hollow"), n.flag("keep"));
                return;
            }
            case "glyphsheet": {   // ink colour: every glyph of font5x7.txt on a transparent sheet
                // Every glyph is drawn at its cell in index 1; index 0 is white but transparent,
                // and the keep byte is set.
                sheetLayout();
                byte[] px = new byte[SHEET_W * SHEET_H];
                for (Map.Entry<String, int[]> c : cellPos.entrySet()) {
                    int[] p = c.getValue();
                    drawGlyph(px, p[0], p[1], glyphs.get(c.getKey()));
                }
                png(SHEET_W, SHEET_H, new int[]{0xffffff, n.num(0)}, px, true, true);
                return;
            }
            case "recolor": {   // @base ink: the base image with another palette
                // The base image is written or referred to with its own palette, and a new palette
                // object follows with the given ink at index 1 over a white index 0.
                writeObject(n.node(0), true);
                palette(new int[]{0xffffff, n.num(1)});
                return;
            }
            case "font": {   // @sheet lineHeight gap
                sheetLayout();
                List<short[]> fr = new ArrayList<>();
                // Codes 32 to z: a lowercase letter uses the glyph of its capital, the space gets
                // an empty frame whose seventh short is 4 instead of 6, and a code with no glyph
                // gets no frame, so the list can be shorter than the code range.
                for (int code = 32; code <= 'z'; code++) {
                    String key = String.valueOf((char) (code >= 'a' && code <= 'z' ? code - 32 : code));
                    int[] p = cellPos.get(key);
                    if (code == 32) fr.add(new short[]{0, 0, 0, 0, 0, 0, 4, 32});
                    else if (p != null) fr.add(new short[]{(short) p[0], (short) p[1], 5, 7, 0, 0, 6, (short) code});
                }
                // source: the character table (kind 51)
                o.u8(0); o.u8(0);   // short ref = 0
                // The character table is written by hand as a new kind-51 object that takes a
                // slot, followed by an inline frame list.
                o.u8(K_CHARMAP);
                slots++;
                inline();
                frames(fr);
                // The int is 2 + 91 = 93, 91 being the codes from 32 to z; the bytes 7, the line
                // height and the gap follow.
                o.s32(2 + ('z' - 32 + 1));
                o.u8(7); o.u8(n.num(1)); o.u8(n.num(2));
                // layout: a frame set over the sheet (kind 37)
                o.s16(0);
                // The same frame list is written a second time, inside a new kind-37 frame set,
                // followed by the sheet image.
                o.u8(K_FRAMESET2);
                slots++;
                inline();
                frames(fr);
                writeObject(n.node(0), true);
                return;
            }
            case "letters": {   // @sheet dx dy: frames 0..25 = A..Z, 26 = blank (nothing)
                sheetLayout();
                List<short[]> fr = new ArrayList<>();
                for (int i = 0; i < 26; i++) {
                    int[] p = cellPos.get(String.valueOf((char) ('A' + i)));
                    // Each letter frame is the 5 by 7 glyph in its cell, moved by the dx and dy
                    // arguments.
                    fr.add(new short[]{(short) p[0], (short) p[1], 5, 7, (short) n.num(1), (short) n.num(2), 6, 8});
                }
                fr.add(new short[]{0, 0, 0, 0, 0, 0, 6, 8});
                inline();
                frames(fr);
                writeObject(n.node(0), true);
                return;
            }
            case "numbers": {   // @sheet dx dy: frames 0..10 = the numbers 0..10 in the small digits, right-aligned
                sheetLayout();
                List<short[]> fr = new ArrayList<>();
                for (int i = 0; i <= 10; i++) {
                    int[] p = cellPos.get("v" + i);
                    int w = glyphs.get("v" + i).rows[0].length();
                    // A value is right-aligned in three pixels: a one-digit value (3 wide) keeps
                    // dx, and 10 (5 wide) moves two pixels left, to dx - 2.
                    fr.add(new short[]{(short) p[0], (short) p[1], (short) w, 5, (short) (n.num(1) + 3 - w), (short) n.num(2), 6, 8});
                }
                inline();
                frames(fr);
                writeObject(n.node(0), true);
                return;
            }
            case "nine": {   // @image w h border: the nine pieces of a framed panel
                int w = n.num(1), h = n.num(2), b = n.num(3);
                // For w 24, h 16 and border 4, the corners are 4 by 4, the top edge is 16 by 4 at
                // 4,0, the sides are 4 by 8 at y 4 and the centre is 16 by 8 at 4,4; the order is
                // the top row left to right, the left and right sides, the bottom row, then the
                // centre.
                int[][] r = {{0, 0, b, b}, {b, 0, w - 2 * b, b}, {w - b, 0, b, b}, {0, b, b, h - 2 * b},
                        {w - b, b, b, h - 2 * b}, {0, h - b, b, b}, {b, h - b, w - 2 * b, b}, {w - b, h - b, b, b},
                        {b, b, w - 2 * b, h - 2 * b}};
                List<short[]> fr = new ArrayList<>();
                // The last two shorts of each piece repeat its width and height.
                for (int[] q : r) fr.add(new short[]{(short) q[0], (short) q[1], (short) q[2], (short) q[3], 0, 0, (short) q[2], (short) q[3]});
                inline();
                frames(fr);
                writeObject(n.node(0), true);
                return;
            }
            case "frames": {   // @image [x y w h dx dy lw lh]...: any frame set
                List<Integer> v = list(n, 1);
                List<short[]> fr = new ArrayList<>();
                // The list is read eight values at a time, one frame each.
                for (int i = 0; i < v.size(); i += 8) {
                    short[] f = new short[8];
                    for (int k = 0; k < 8; k++) f[k] = (short) (int) v.get(i + k);
                    fr.add(f);
                }
                inline();
                frames(fr);
                writeObject(n.node(0), true);
                return;
            }
            case "label": {   // x y w h @font "text" [align=0|1|2] [multi] [hidden]
                // The label is its widget header, an inline slot holding the text, the font, then
                // align, a zero byte and the multi byte.
                header(n);
                inline();
                byte[] t = ((String) n.args.get(5)).getBytes(StandardCharsets.ISO_8859_1);
                o.s16(t.length + 1);
                o.raw(t);
                o.u8(0);
                Node font = resolve(n.node(4));
                int ref = refFor(font);
                // A font not yet known is written in place without a kind byte and takes a slot
                // like any other object.
                if (ref >= 0) o.s16(ref);
                else { o.s16(0); emitted.put(font, slots++); payload(font); }
                o.u8(n.opt("align", 0));
                o.u8(0);
                o.u8(n.flag("multi") ? 1 : 0);
                return;
            }
            case "pic": {   // x y w h @image [scaled]
                header(n);
                writeObject(n.node(4), true);
                o.u8(n.flag("scaled") ? 1 : 0);
                return;
            }
            case "fill": {   // x y w h #rrggbb
                header(n);
                int c = n.num(4);
                // Colour as three bytes, red, green, blue: #ff8000 gives ff 80 00.
                o.u8(c >> 16); o.u8(c >> 8); o.u8(c);
                return;
            }
            case "frame": {   // x y w h @frameset index [fixed]
                header(n);
                o.s16(1);
                // After the constant short 1, the byte is 3 for a fixed frame and 0 otherwise.
                o.u8(n.flag("fixed") ? 3 : 0);
                writeObject(n.node(4), true);
                o.s16(n.num(5));
                return;
            }
            case "box": {   // mode x y w h [ox= oy=] [clips] [role=] ( children )
                // The first argument is the mode, which kindOf uses, so the header takes the next
                // four numbers.
                header(n, 1);
                o.s16(n.opt("ox", 0));
                o.s16(n.opt("oy", 0));
                o.u8(n.flag("clips") ? 1 : 0);
                // selected defaults to -1, written as 0xff.
                o.u8(n.opt("selected", -1));
                o.s16(n.opt("role", 0));
                o.s16(n.children.size());
                for (Node c : n.children) writeObject(c, true);
                return;
            }
            case "row": {   // role "text" [check]: a list row (placed by its list): a box with a
                            // centred label; with check, a check box after it (its mark = 1 child)
                int w = n.opt("w", 0);
                // The row is written by hand as a box: x 0, the y its list gave it, the list's
                // inner width, height ROW_H, visible, then zero offsets, no clipping, nothing
                // selected and the role.
                o.s16(0); o.s16(n.opt("y", 0)); o.s16(w); o.s16(ROW_H); o.u8(1);
                o.s16(0); o.s16(0); o.u8(0); o.u8(-1);
                o.s16(n.num(0));
                // The child count is the label and the pointer, plus the check box when check is
                // set.
                o.s16(n.flag("check") ? 3 : 2);
                Node label = new Node();
                label.type = "label";
                // The label spans the row's width at y 2, is 9 high and centred, and uses the
                // object named font.
                label.args.addAll(Arrays.asList(0, 2, w, 9, names.get("font"), n.args.get(1)));
                label.opts.put("align", "1");
                writeObject(label, true);
                if (n.flag("check")) {
                    // the check box is a list of two 8 x 8 items, 0 on (marked) and 1 off; its
                    // selected item is the option's value (GameState.isOptionOn)
                    Node mark = new Node();
                    mark.type = "fill";
                    // The mark is a 6 by 6 fill of colour 0, inset by 1 in the on box; the off box
                    // sits 8 pixels below it, and the list at w - 12 is only 8 by 8, the size of
                    // one box.
                    mark.args.addAll(Arrays.asList(1, 1, 6, 6, 0));
                    Node on = new Node();
                    on.type = "box";
                    on.args.addAll(Arrays.asList(1, 0, 0, 8, 8));
                    on.children.add(mark);
                    Node off = new Node();
                    off.type = "box";
                    off.args.addAll(Arrays.asList(1, 0, 8, 8, 8));
                    Node box = new Node();
                    box.type = "list";
                    box.args.addAll(Arrays.asList(w - 12, 2, 8, 8));
                    box.children.add(on);
                    box.children.add(off);
                    writeObject(box, true);
                }
                // the selected look: a pointer at the row's left end, shown while the row is
                // selected (GameState.setSelectedFlag sends -128; Widget.handleKey shows the row's
                // upArrow/downArrow): the row is a kind-69 container whose arrows are this pointer
                Node dot = new Node();
                dot.type = "fill";
                // The pointer is a hidden 3 by 6 box at 2,3 holding a fill of the same size in
                // colour 0.
                dot.args.addAll(Arrays.asList(0, 0, 3, 6, 0));
                Node pointer = new Node();
                pointer.type = "box";
                pointer.args.addAll(Arrays.asList(1, 2, 3, 3, 6));
                pointer.opts.put("hidden", "");
                pointer.children.add(dot);
                // The first write places the pointer as the row's last child; the next two find it
                // in emitted and write only its reference, as the up and down arrow fields.
                writeObject(pointer, true);
                writeObject(pointer, true);
                writeObject(pointer, true);
                // 1 is the null object in the viewport's place; the bytes 0 and 0 and two zero
                // shorts then fill the orientation, indicators, item count and capacity, as a list
                // writes them.
                o.s16(1);
                o.u8(0); o.u8(0); o.s16(0); o.s16(0);
                return;
            }
            case "list": {   // x y w h [up=@ down=@] [wrap] [indicators] [capacity=] [paper=#rgb] [margin=N] ( rows or sprites )
                // The list's own children are its viewport (a clipping box holding the items, N
                // pixels in from the list's left edge) and its arrows; the fields after them refer
                // back to these, and the items to the viewport's children.
                int margin = n.opt("margin", 0);
                // The viewport is a mode-1 clipping box, margin pixels in from the left and as
                // tall as the list.
                Node view = new Node();
                view.type = "box";
                view.args.addAll(Arrays.asList(1, margin, 0, n.num(2) - margin, n.num(3)));
                view.opts.put("clips", "");
                int y = 0;
                for (Node c : n.children) {
                    Node r = resolve(c);
                    if (r.type.equals("row")) {
                        r.opts.put("y", String.valueOf(y));
                        r.opts.put("w", String.valueOf(n.num(2) - margin));
                        // Rows are stacked ROW_H + 1 = 13 pixels apart, at y 0, 13, 26 and so on,
                        // each as wide as the viewport; other children keep their own place.
                        y += ROW_H + 1;
                    }
                    view.children.add(r);
                }
                // up and down name let objects; an absent option gives a null node, which is left
                // out of the children and written as 1 below.
                Node up = resolve(optNode(n, "up")), down = resolve(optNode(n, "down"));
                List<Node> own = new ArrayList<>();
                if (n.opts.containsKey("paper")) {   // a plain fill behind the items
                    Node paper = new Node();
                    paper.type = "fill";
                    paper.args.addAll(Arrays.asList(0, 0, n.num(2), n.num(3), n.opt("paper", 0)));
                    own.add(paper);
                }
                own.add(view);
                if (!up.type.equals("null")) own.add(up);
                if (!down.type.equals("null")) own.add(down);
                header(n);
                // Zero offsets, no clipping, nothing selected (-1) and role 0.
                o.s16(0); o.s16(0); o.u8(0); o.u8(-1); o.s16(0);
                o.s16(own.size());
                for (Node c : own) writeObject(c, true);
                // The arrows and the viewport were just written as children, so these come out as
                // references, or as 1 for a missing arrow.
                writeObject(up, true);
                writeObject(down, true);
                writeObject(view, true);
                o.u8(1);   // vertical
                o.u8(n.flag("indicators") ? 1 : 0);
                // The items were written inside the viewport, so these are references to those
                // slots; the capacity is at least the item count.
                o.s16(n.children.size());
                o.s16(Math.max(n.children.size(), n.opt("capacity", 0)));
                for (Node c : n.children) writeObject(c, true);
                return;
            }
            case "textimage": {   // w h #paper #ink "text": a PNG with the text drawn in its centre
                int w = n.num(0), h = n.num(1);
                String t = ((String) n.args.get(4)).toUpperCase();
                byte[] px = new byte[w * h];
                // Text is centred in 6-pixel cells: for w 40, h 11 and OK, x0 = (40 - 12 + 1) / 2
                // = 14 and y0 = 2.
                int x0 = (w - t.length() * CELL_W + 1) / 2, y0 = (h - 7) / 2;
                for (int i = 0; i < t.length(); i++) {
                    Glyph g = glyphs.get(String.valueOf(t.charAt(i)));
                    // A character with no glyph leaves an empty cell; pixels that fall outside the
                    // image are dropped.
                    if (g == null) continue;
                    for (int r = 0; r < 7; r++)
                        for (int c = 0; c < 5; c++) {
                            int x = x0 + i * CELL_W + c, yy = y0 + r;
                            if (g.rows[r].charAt(c) == '#' && x >= 0 && x < w && yy >= 0 && yy < h) px[yy * w + x] = 1;
                        }
                }
                // Index 0 is the paper and 1 the ink; nothing is transparent and keep is off.
                png(w, h, new int[]{n.num(2), n.num(3)}, px, false, false);
                return;
            }
            case "motion": {   // channel addToBase [keys]
                o.u8(n.num(0));
                o.u8(n.num(1));
                List<Integer> k = list(n, 2);
                o.s16(k.size());
                for (int x : k) o.s16(x);
                return;
            }
            case "timeline": {   // slots: a timeline with that many free handler slots
                // The local count shadows the slot counter, so inline() still advances the table's
                // slots; timeline 3 writes 00 03, the inline 00 00, then 00 06 and six zero
                // shorts.
                int slots = n.num(0);
                o.s16(slots);
                inline();
                o.s16(slots * 2);
                for (int i = 0; i < slots * 2; i++) o.s16(0);
                return;
            }
            case "sound": {   // a short silent WAV
                // A zero int, then the WAV's byte length and the WAV itself.
                o.s32(0);
                byte[] w = silentWav();
                o.s32(w.length);
                o.raw(w);
                return;
            }
            case "words": {   // file [max=N]
                // Words shorter than min (default 2) or longer than max (default 99) are left out;
                // the trie comes back as ints, written after their count.
                int[] bits = Trie.pack(readWords(n), n.opt("max", 99), n.opt("min", 2));
                o.s32(bits.length);
                for (int x : bits) o.s32(x);
                return;
            }
        }
        throw new IllegalStateException("no payload for " + n.type);
    }

    static Node optNode(Node n, String k) {
        // The value's first character is dropped and the rest is looked up as a let name, so
        // up=@arrow means the object named arrow.
        String v = n.opts.get(k);
        Node r = new Node();
        if (v == null) { r.type = "null"; return r; }
        r.type = "ref";
        r.refName = v.substring(1);
        return r;
    }

    // Widget2 header: x y w h visible, from the first four numbers after `skip` arguments
    static void header(Node n) { header(n, 0); }

    static void header(Node n, int skip) {
        // Four shorts, then a visibility byte that is 0 only for hidden.
        for (int i = 0; i < 4; i++) o.s16(n.num(skip + i));
        o.u8(n.flag("hidden") ? 0 : 1);
    }

    static void frames(List<short[]> fr) {
        // The frame count, then eight shorts per frame.
        o.s16(fr.size());
        for (short[] f : fr) for (short s : f) o.s16(s);
    }

    /* ----------------------------------------------------------------- images ---------- */

    static final int CELL_W = 6, CELL_H = 8, SHEET_COLS = 16, ROW_H = 12;
    /**
     * Sheet size, set by sheetLayout from the glyph count.
     */
    static int SHEET_W, SHEET_H;
    static LinkedHashMap<String, int[]> cellPos;

    // Every glyph gets a 6x8 cell, 16 cells a row, then the cell "10" (9 pixels wide)
    static void sheetLayout() {
        // The layout is computed once and reused by every later glyph payload; with 60 glyphs
        // there are 4 rows, so the sheet is 96 by 32.
        if (cellPos != null) return;
        cellPos = new LinkedHashMap<>();
        int i = 0;
        for (String k : glyphs.keySet()) {
            cellPos.put(k, new int[]{(i % SHEET_COLS) * CELL_W, (i / SHEET_COLS) * CELL_H});
            i++;
        }
        int rows = (i + SHEET_COLS - 1) / SHEET_COLS;
        SHEET_W = SHEET_COLS * CELL_W;
        SHEET_H = rows * CELL_H;
    }

    // The tiles' values: digits of 3 x 5 pixels (rows split by /), so that a letter and a value
    // of two digits fit side by side in a tile; 10 is a one of 1 pixel and a 0
    static final String[] VALUES = {"###/#.#/#.#/#.#/###", ".#./##./.#./.#./###", "###/..#/###/#../###",
        "###/..#/###/..#/###", "#.#/#.#/###/..#/..#", "###/#../###/..#/###", "###/#../###/#.#/###",
        "###/..#/..#/..#/..#", "###/#.#/###/#.#/###", "###/#.#/###/..#/###", "#.###/#.#.#/#.#.#/#.#.#/#.###"};

    /**
     * Sets index 1 for each # of the glyph, counted from the cell's top-left corner x0, y0.
     */
    static void drawGlyph(byte[] px, int x0, int y0, Glyph g) {
        for (int r = 0; r < g.rows.length; r++)
            for (int c = 0; c < g.rows[r].length(); c++)
                if (g.rows[r].charAt(c) == '#') px[(y0 + r) * SHEET_W + x0 + c] = 1;
    }

    // An 8-bit indexed PNG in the pack's split form (GameState.assembleData, kind 3)
    static void png(int w, int h, int[] pal, byte[] px, boolean transparent0, boolean keep) {
        // Each row gets filter byte 0 in front, and the whole is deflated at level 9.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            raw.write(px, y * w, w);
        }
        Deflater d = new Deflater(9);
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        byte[] idat = z.toByteArray();
        // IHDR is the width and height, big-endian, then bit depth 8, colour type 3 (indexed), and
        // zero compression, filter and interlace.
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0};
        // A tRNS entry of 0 gives palette index 0 an alpha of 0.
        byte[] trns = transparent0 ? new byte[]{0} : new byte[0];
        // The length counts the 13 IHDR bytes with their CRC (17), the tRNS byte with its CRC (5)
        // when present, the IDAT length field, the IDAT data and its CRC; with tRNS and 20 IDAT
        // bytes that is 17 + 5 + 4 + 20 + 4 = 50. Chunk tags are not stored; they enter only the
        // CRCs.
        int length = 17 + (trns.length > 0 ? trns.length + 4 : 0) + 4 + idat.length + 4;
        o.s32(length);
        o.s16(pal.length);
        o.s16(trns.length);
        o.u8(keep ? 1 : 0);
        o.raw(ihdr);
        o.s32(crc("IHDR", ihdr));
        if (trns.length > 0) {
            o.raw(trns);
            o.s32(crc("tRNS", trns));
        }
        o.s32(idat.length);
        o.raw(idat);
        o.s32(crc("IDAT", idat));
        // The palette follows as its own inline object.
        palette(pal);
    }

    // The palette object read after an image: PLTE data and its CRC (kind 33, no kind byte)
    static void palette(int[] pal) {
        // Takes a slot, then writes the colour count, the RGB triples (0xff8000 gives ff 80 00)
        // and the CRC of PLTE over them.
        inline();
        byte[] p = new byte[pal.length * 3];
        for (int i = 0; i < pal.length; i++) {
            p[i * 3] = (byte) (pal[i] >> 16);
            p[i * 3 + 1] = (byte) (pal[i] >> 8);
            p[i * 3 + 2] = (byte) pal[i];
        }
        o.s16(pal.length);
        o.raw(p);
        o.s32(crc("PLTE", p));
    }

    static int crc(String tag, byte[] data) {
        // The PNG chunk CRC: CRC-32 over the chunk tag and then its data, returned as a signed
        // int.
        CRC32 c = new CRC32();
        c.update(tag.getBytes(StandardCharsets.ISO_8859_1));
        c.update(data);
        return (int) c.getValue();
    }

    /* ------------------------------------------------------------------ sound ---------- */

    // 8-bit mono 8000 Hz PCM, 80 samples of silence
    static byte[] silentWav() {
        Out w = new Out();
        int n = 80;
        w.raw("RIFF".getBytes(StandardCharsets.ISO_8859_1));
        // The RIFF size is the 36 header bytes after it plus the data, 116 for 80 samples.
        le32(w, 36 + n);
        w.raw("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
        le32(w, 16);
        // Format 1 (PCM) and one channel as little-endian shorts, then sample rate and byte rate
        // 8000, block align 1 and 8 bits per sample.
        w.u8(1); w.u8(0); w.u8(1); w.u8(0);
        le32(w, 8000);
        le32(w, 8000);
        w.u8(1); w.u8(0); w.u8(8); w.u8(0);
        w.raw("data".getBytes(StandardCharsets.ISO_8859_1));
        le32(w, n);
        // Unsigned 8-bit samples at the midpoint 128 are silence.
        for (int i = 0; i < n; i++) w.u8(128);
        return w.bytes();
    }

    /**
     * Little-endian, as the WAV header fields are.
     */
    static void le32(Out w, int v) { w.u8(v); w.u8(v >> 8); w.u8(v >> 16); w.u8(v >> 24); }

    /* ------------------------------------------------------------------ words ---------- */

    static TreeSet<String> readWords(Node n) {
        // A sorted set, so duplicates collapse and words reach the trie in order.
        TreeSet<String> words = new TreeSet<>();
        for (Object a : n.args) {
            if (!(a instanceof String)) continue;
            try {
                for (String line : Files.readAllLines(dir.resolve((String) a), StandardCharsets.UTF_8)) {
                    if (line.startsWith("#")) continue;
                    // Lines starting with # are skipped, and only words made purely of letters are
                    // kept, in upper case.
                    for (String w : line.trim().split("\\s+")) if (w.matches("[a-zA-Z]+")) words.add(w.toUpperCase());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return words;
    }

    /**
     * The word list as the game walks it: ints[0] = pointer width W, ints[1] =
     * the root's pointer, then the nodes from bit 64: a terminal bit, a 5-bit child count, then per
     * child a 5-bit letter and a W-bit pointer (bit offset from bit 64). MSB first.
     */
    static final class Trie {
        /**
         * Children are keyed by letter, 0..25, in ascending order; pos is the node's bit offset
         * counted from bit 64.
         */
        TreeMap<Integer, Trie> next = new TreeMap<>();
        boolean end;
        int pos;

        static int[] pack(Set<String> words, int max, int min) {
            Trie root = new Trie();
            for (String w : words) {
                // Words outside the length bounds are skipped; kept words are upper case A..Z, so
                // the keys run from 0 to 25.
                if (w.length() > max || w.length() < min) continue;
                Trie t = root;
                for (char c : w.toCharArray()) t = t.next.computeIfAbsent(c - 'A', k -> new Trie());
                t.end = true;
            }
            List<Trie> order = new ArrayList<>();
            // Nodes are laid out in preorder, so the root is at offset 0 and ints[1] is 0.
            root.collect(order);
            // The pointer width is the smallest at which the total node bits stay below 2 to that
            // power, so every offset fits. For the single word AB the nodes take 6+5+w, 6+5+w and
            // 6 bits: at width 5 that is 38, not below 32; at width 6 it is 40, below 64, so the
            // width is 6.
            int width = 1;
            while (true) {
                int p = 0;
                for (Trie t : order) { t.pos = p; p += 6 + t.next.size() * (5 + width); }
                if (p < (1 << width)) break;
                width++;
            }
            int totalBits = 64;
            for (Trie t : order) totalBits += 6 + t.next.size() * (5 + width);
            // Rounds the bit count up to whole ints.
            int[] out = new int[(totalBits + 31) / 32];
            out[0] = width;
            out[1] = root.pos;
            int[] at = {64};
            for (Trie t : order) {
                put(out, at, t.end ? 1 : 0, 1);
                put(out, at, t.next.size(), 5);
                for (Map.Entry<Integer, Trie> c : t.next.entrySet()) {
                    put(out, at, c.getKey(), 5);
                    put(out, at, c.getValue().pos, width);
                }
            }
            return out;
        }

        void collect(List<Trie> order) {
            order.add(this);
            for (Trie t : next.values()) t.collect(order);
        }

        static void put(int[] out, int[] at, int value, int n) {
            // Writes the low n bits of value, most significant first; bit b lands in int b >> 5 at
            // position 31 - (b & 31), so bit 64 is the top bit of ints[2]. at is a one-element
            // array so the cursor carries over between calls.
            for (int i = n - 1; i >= 0; i--) {
                int b = at[0]++;
                if ((value >> i & 1) != 0) out[b >> 5] |= 1 << (31 - (b & 31));
            }
        }
    }
}
