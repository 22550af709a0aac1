/*
 * Holds the parts of a class file's constant pool needed to resolve names: UTF8 strings, the name
 * index of Class and NameAndType entries, the type index of NameAndType entries, and the index
 * pairs of field and method references. read fills these from the stream and must come before
 * getName, getIName, getType and parseRefs. The arrays are kept between calls and reallocated only
 * when a larger pool arrives.
 */
package weblogic.oxygen.classreader;

import java.io.DataInputStream;
import java.io.IOException;

public class ConstantPool {
    private String[] strings;

    private int[] nameIndexes;
    private int[] typeIndexes;
    
    private int[] refs;
    private int refCount;


    public void read(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        if (strings == null || strings.length < n) {
            strings = new String[n];
            nameIndexes = new int[n];
            typeIndexes = new int[n];
            // Each Fieldref, Methodref or InterfaceMethodref stores two indexes, and there are at
            // most n-1 entries, so 2*n slots are enough.
            refs = new int[2*n];
        }
        refCount = 0;

        // Slot 0 is unused, so entries run from 1 to n-1; readEntry returns the last slot it
        // filled, and the loop's ++i moves past it.
        for (int i = 1; i < n; i = readEntry(in, i), ++i) {
        }
    }
        
    /*pp*/ int readEntry(DataInputStream in, int i) throws IOException {
        switch(in.readUnsignedByte()) {
            
        case 3: // CONSTANT_Integer
        case 4: // Float
        case 17: // Dynamic
        case 18: // InvokeDynamic
            in.skipBytes(4);
            break;

        case 5: // CONSTANT_Long            
        case 6: // CONSTANT_Double            
            in.skipBytes(8);
            // Long and Double take two slots, so the index skips one: an 8-byte entry at slot 5
            // makes the next entry slot 7.
            ++i;
            break;

        case 7: // CONSTANT_Class
            nameIndexes[i] = in.readUnsignedShort();
            break;

        case 8: // CONSTANT_String
        case 16: // MethodType
        case 19: // Module
        case 20: // Package
            in.skipBytes(2); // string index
            break;

        case 15: // CONSTANT_MethodHandle
            in.skipBytes(3); // kind and reference index
            break;

        case 9: // CONSTANT_Fieldref
        case 10: // CONSTANT_Methodref
        case 11: // CONSTANT_InterfaceMethodref
            // Stored as a pair, class index then NameAndType index, which parseRefs reads back two
            // at a time.
            refs[refCount++] = in.readUnsignedShort();
            refs[refCount++] = in.readUnsignedShort();
            break;
            
        case 12: // CONSTANT_NameAndType
            nameIndexes[i] = in.readUnsignedShort(); // string index
            typeIndexes[i] = in.readUnsignedShort(); // string index
            break;

        case 1: // UTF8
            strings[i] = in.readUTF();
            break;

        default:
            break;
        }
        return i;
    }
    
    /*pp*/ String getIName(int i) {
        // Works for both Class and NameAndType entries, since each keeps its name index in
        // nameIndexes.
        return strings[nameIndexes[i]];
    }

    /*pp*/ String getName(int i) {
        return strings[i];
    }

    /*pp*/ String getType(int i) {
        return strings[typeIndexes[i]];
    }
    
    void parseRefs(ParseListener l) {
        int i = 0;
        while (i < refCount) {
            String cName = getIName(refs[i++]);
            int nti = refs[i++]; 
            String mName = getIName(nti);
            String type = getType(nti);
            // Constructors are reported with the class name as member name, and any name
            // containing '$' is dropped.
            if (mName.equals("<init>")) {
                mName = cName;
            }
            if (mName.indexOf('$') == -1) {
                l.ref(cName, mName, type);
            }
        }
    }
}
