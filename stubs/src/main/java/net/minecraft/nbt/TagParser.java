// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Reads SNBT text: {key:value,...} with numbers (suffix b s l f d), quoted or bare strings, true/false, [lists], nested {}. */
public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skip();
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos != text.length()) throw p.error("Trailing data found");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text, text, pos);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private void expect(char c) throws CommandSyntaxException {
        skip();
        if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            pos++;
            return tag;
        }
        do {
            skip();
            String key = string();
            expect(':');
            tag.putRaw(key, value());
        } while (peek(',') && pos++ >= 0);
        expect('}');
        return tag;
    }

    private Object value() throws CommandSyntaxException {
        skip();
        if (peek('{')) return compound();
        if (peek('[')) {
            pos++;
            List<Object> list = new ArrayList<>();
            if (peek(';')) pos++;
            if (!peek(']')) {
                do {
                    list.add(value());
                } while (peek(',') && pos++ >= 0);
            }
            expect(']');
            return list;
        }
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String s = string();
        if (quoted) return s;
        // Bare true and false become Boolean values here, where vanilla SNBT stores them as bytes
        // 1 and 0. So getInt on such a key is empty here, while vanilla would give the number.
        if (s.equals("true")) return Boolean.TRUE;
        if (s.equals("false")) return Boolean.FALSE;
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            switch (last) {
                case 'b': return Byte.parseByte(body);
                case 's': return Short.parseShort(body);
                case 'l': return Long.parseLong(body);
                case 'f': return Float.parseFloat(body);
                case 'd': return Double.parseDouble(body);
                default: return s.contains(".") || s.contains("e") ? (Object) Double.parseDouble(s) : (Object) Integer.parseInt(s);
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return s;
        }
    }

    private String string() throws CommandSyntaxException {
        skip();
        if (pos >= text.length()) throw error("Expected a value");
        char q = text.charAt(pos);
        if (q == '"' || q == '\'') {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < text.length() && text.charAt(pos) != q) {
                char c = text.charAt(pos++);
                if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
                sb.append(c);
            }
            if (pos >= text.length()) throw error("Unclosed quoted string");
            pos++;
            return sb.toString();
        }
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') pos++;
            else break;
        }
        if (start == pos) throw error("Expected a value");
        return text.substring(start, pos);
    }
}
