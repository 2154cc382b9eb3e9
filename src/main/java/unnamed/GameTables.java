/*
 * Holds fixed lookup tables as public static arrays with no methods, so other classes read every
 * value by index. Several groups are parallel arrays of equal length, such as positionsA, stepsA
 * and flagsA with three entries each. QuestionScreen uses upperAlphabet to label its four choices
 * A to D.
 */
package unnamed;

public final class GameTables {
    /**
     * Character literals stored as shorts, so the array holds their character codes.
     */
    public static short[] sequenceCodes = new short[]{'L', 'M', 'N'};
    public static short[] indexWeightsA = new short[]{0, 1, 3, 4, 5};
    public static short[] indexWeightsC = new short[]{0, 1, 2, 3, 4};
    public static byte[] indexFlagsA = new byte[]{0, 0, 1, 2, 2};
    public static short[] positionsA = new short[]{123, 33, 34};
    public static short[] stepsA = new short[]{1, 2, 3};
    public static byte[] flagsA = new byte[]{0, 1, 2};
    public static short[] positionsB = new short[]{81, 80};
    public static byte[] flagsB = new byte[]{1, 2};
    public static short[] stepsB = new short[]{1, 2};
    public static short[] valuesA = new short[]{111, 112};
    public static byte[] flagsC = new byte[]{1, 2};
    public static short[] stepsC = new short[]{1, 2};
    public static short[] valuesB = new short[]{82, 83};
    public static short[] stepsD = new short[]{1, 2};
    public static byte[] flagsD = new byte[]{1, 2};
    public static short[] valuesC = new short[]{71, 72, 73};
    public static short[] stepsE = new short[]{1, 2, 3};
    public static byte[] flagsE = new byte[]{0, 1, 2};
    public static short[] categoryNameIds = new short[]{85, 15, 20};
    public static short[] stepsF = new short[]{1, 2, 3};
    public static byte[] flagsF = new byte[]{0, 1, 2};
    public static short[] valuesE = new short[]{107, 104, 84};
    public static short[] multipliersA = new short[]{0, 2, 4};
    public static byte[] flagsG = new byte[]{0, 1, 2};
    public static short[] valuesF = new short[]{96, 11, 101};
    public static short[] multipliersB = new short[]{0, 2, 3};
    public static byte[] flagsH = new byte[]{0, 1, 2};
    public static short[] valuesG = new short[]{22, 92, 24};
    public static short[] multipliersC = new short[]{0, 2, 4};
    public static byte[] flagsI = new byte[]{0, 1, 2};
    public static short[] valuesH = new short[]{6, 7, 8};
    public static short[] multipliersD = new short[]{0, 2, 4};
    public static byte[] flagsJ = new byte[]{0, 1, 2};
    public static short[] indexWeightsD = new short[]{0, 1, 2, 3, 4};
    public static byte[] flagsK = new byte[]{0, 0, 1, 2, 2};
    /**
     * 03 is an octal literal, equal to 3.
     */
    public static short[][] gridPatterns = {new short[]{0x30, 03}, new short[]{0x44, 0x15}, new short[]{0x3E, 0x25},
            new short[]{0x48, 0x33}, new short[]{0x48, 0x48}};
    /**
     * Indexed by keypad digit. Each entry lists the letters on that phone key followed by the
     * digit itself, so entry 2 is A, B, C, 2; keys 0 and 1 carry only their digit.
     */
    public static final char[][] digitKeypadChars = new char[][]{
            {'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
            {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
            {'W', 'X', 'Y', 'Z', '9'}};
    public static final char[] upperAlphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    public static final char[] lowerAlphabet = new char[]{'a', 'b', 'c', 'd'};
    /**
     * Each inner array is a pair of short values: eraserStandPoints holds two pairs and
     * eraserWipePoints six.
     */
    public static final short eraserStandPoints[][] = {{128, 104}, {116, 13}}, eraserWipePoints[][] = {
            new short[]{57, 95}, new short[]{104, 54}, new short[]{60, 125}, new short[]{142, 89},
            new short[]{84, 157}, new short[]{144, 148}
    };
    /**
     * rangeTableA has seven rows of three non-decreasing values. wordRanges gives four start and
     * end pairs that follow one another without gaps from 0 to 198.
     */
    public static final short[][] rangeTableA = new short[][]{
            new short[]{36, 37, 37}, new short[]{38, 39, 40}, new short[]{41, 42, 42},
            new short[]{43, 44, 44}, new short[]{45, 46, 46}, new short[]{47, 48, 49}, new short[]{50, 51, 51}
    }, wordRanges = new short[][]{new short[]{0, 46}, new short[]{47, 94}, new short[]{95, 154},
            new short[]{155, 198}};
    /**
     * Has as many entries as wordRanges has pairs.
     */
    public static final short[] wordTitleIds = new short[]{87, 88, 89, 90};
    public static final char[] charCodes = new char[]{'v', 'x', 'y'};
    /**
     * Row n holds n+1 triples written twice, giving 6, 12 and 18 entries. The triples {0,3,6},
     * {2,4,7} and {1,5,8} together cover 0 to 8 once each.
     */
    public static final byte[][] bitPatterns = new byte[][]{
            new byte[]{0, 3, 6, 0, 3, 6},
            new byte[]{2, 4, 7, 0, 3, 6, 2, 4, 7, 0, 3, 6},
            new byte[]{1, 5, 8, 2, 4, 7, 0, 3, 6, 1, 5, 8, 2, 4, 7, 0, 3, 6}
    };
    /**
     * Seven ascending values from 0 to 100.
     */
    public static final byte[] bitMasks = new byte[]{0, 17, 33, 50, 67, 83, 100};
}
