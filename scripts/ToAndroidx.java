/*
 * Walks the folder named by the first argument and, for each .class file, parses only the constant
 * pool. Its UTF-8 entries go through the NAMES substitutions, and every other byte is copied
 * through before the file is written back in place. main collects all paths first, then hands each
 * file's bytes to rewrite, which keeps no state between files. An unknown constant tag throws and
 * ends the run, and files already processed stay rewritten. Running it again changes nothing,
 * because every target starts with "androidx/" and so contains no "android/support/" source.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step: points the class files under a folder from the old support-library classes at their
 * androidx names (the few that uCrop uses), so that they run with the androidx classes and resources
 * the app links. Only the constant pool's strings change; the rest of each class file is copied.
 * Usage: java scripts/ToAndroidx.java <folder>
 */
public class ToAndroidx {
    /**
     * Each pair is a plain substring match applied in order by String.replace, so descriptors such
     * as Landroid/support/v7/app/AppCompatActivity; change too, and so do longer names sharing a
     * prefix, such as android/support/v4/app/FragmentManager.
     */
    private static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v7/app/", "androidx/appcompat/app/"},
            {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
    };

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            Files.write(file, rewrite(Files.readAllBytes(file)));
        }
    }

    private static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The magic number, then the minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool slots are numbered from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String text = in.readUTF();
                    for (String[] name : NAMES) {
                        text = text.replace(name[0], name[1]);
                    }
                    out.writeUTF(text);
                    break;
                case 5:
                case 6:
                    out.writeLong(in.readLong());
                    // Long and double entries take two slots, so the index skips the next one.
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("Unknown constant tag " + tag);
            }
        }
        // Everything after the pool refers to it only by index and is copied byte for byte.
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
