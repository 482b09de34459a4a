package editor.utils;

public class Endian {
    
    public static boolean littleEndian = false;
    
    /**
     * Vrati short v zavislosti na tom, ci je littleEndian -> prehodi poradie oktetov
     * @param number short 
     * @return short
     */
    public static short endianShort(short number) {
        if(!littleEndian){
            return number;
        }
        return (short) (((number & 0x00FF) << 8) + ((number >> 8) & 0x00FF));
    }
    
    /**
     * Vezme dolnych 16 bitov z int a vrati short v zavislosti na tom ci je littleEndian
     * @param number int, z ktoreho sa berie len 16 spodnych bitov
     * @return short
     */
    public static short endianShort(int number) {
        return endianShort((short) (number & 0xffff));
    }
    
    /**
     * Vrati int v zavislosti na tom, ci je littleEndian -> prehodi poradie oktetov 
     * @param number int 
     * @return int
     */
    public static int endianInt(int number) {
        if(!littleEndian){
            return number;
        }
        int jedna = (number & 0x000000FF) << 24;
        int dva = (number & 0x0000FF00) << 8;
        int tri = (number & 0x00FF0000) >> 8;
        int ctyri = (number >> 24) & 0x000000FF;
        return jedna + dva + tri + ctyri;
    }
    
}
