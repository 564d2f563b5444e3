/*
 * Translates one set of integer key codes into another through a fixed table built once in the
 * constructor. Codes not in the table become 65535. getInstance lazily creates one shared
 * instance. Two inputs share an output, so the mapping cannot be reversed uniquely.
 */
package com.ralveria.cloudgameclient.player;

import java.util.HashMap;
import java.util.Map;

public class KeyCodeMapper {
	private Map<Integer, Integer> keyMap;
	private static KeyCodeMapper instance = null;
	
	/**
	 * The null check is not synchronized; the first call builds the table and later calls return
	 * the same object.
	 */
	public static KeyCodeMapper getInstance()
	{
		if(instance == null)
		{
			instance = new KeyCodeMapper();
		}
		return instance;
	}
	
	protected KeyCodeMapper()
	{
		initKeyMap();
	}

	/**
	 * For example, 66 gives 13 and 62 gives 32, while 5 is not a key and gives 65535. Every result
	 * is either a table value, all of which are at most 165, or 65535.
	 */
	public int mapKeyCode(int keyCode) {
		if (keyMap.containsKey(Integer.valueOf(keyCode)))
			keyCode = keyMap.get(Integer.valueOf(keyCode)).intValue();
		else {
			keyCode = 65535;
		}
		return keyCode;
	}

	/**
	 * The table contains runs: 7 to 16 map in order to 48 to 57 (so 9 gives 50), 29 to 54 to 65 to
	 * 90 (so 54 gives 90), 144 to 153 to 96 to 105, and 131 to 142 to 112 to 123.
	 */
	private void initKeyMap() {
		keyMap = new HashMap<Integer, Integer>();
		// 4 maps to 8, an output that 67 also produces further down.
		keyMap.put(Integer.valueOf(4), Integer.valueOf(8));
		keyMap.put(Integer.valueOf(61), Integer.valueOf(9));
		keyMap.put(Integer.valueOf(66), Integer.valueOf(13));
		keyMap.put(Integer.valueOf(121), Integer.valueOf(19));
		keyMap.put(Integer.valueOf(115), Integer.valueOf(20));
		keyMap.put(Integer.valueOf(111), Integer.valueOf(27));
		keyMap.put(Integer.valueOf(62), Integer.valueOf(32));
		keyMap.put(Integer.valueOf(92), Integer.valueOf(33));
		keyMap.put(Integer.valueOf(93), Integer.valueOf(34));
		keyMap.put(Integer.valueOf(123), Integer.valueOf(35));
		keyMap.put(Integer.valueOf(122), Integer.valueOf(36));
		// 21, 19, 22 and 20 map to 37, 38, 39 and 40 respectively, so the input order differs from
		// the output order.
		keyMap.put(Integer.valueOf(21), Integer.valueOf(37));
		keyMap.put(Integer.valueOf(19), Integer.valueOf(38));
		keyMap.put(Integer.valueOf(22), Integer.valueOf(39));
		keyMap.put(Integer.valueOf(20), Integer.valueOf(40));
		keyMap.put(Integer.valueOf(124), Integer.valueOf(45));
		keyMap.put(Integer.valueOf(112), Integer.valueOf(46));
		// 67 shares output 8 with 4; this is the only repeated value in the table.
		keyMap.put(Integer.valueOf(67), Integer.valueOf(8));
		keyMap.put(Integer.valueOf(7), Integer.valueOf(48));
		keyMap.put(Integer.valueOf(8), Integer.valueOf(49));
		keyMap.put(Integer.valueOf(9), Integer.valueOf(50));
		keyMap.put(Integer.valueOf(10), Integer.valueOf(51));
		keyMap.put(Integer.valueOf(11), Integer.valueOf(52));
		keyMap.put(Integer.valueOf(12), Integer.valueOf(53));
		keyMap.put(Integer.valueOf(13), Integer.valueOf(54));
		keyMap.put(Integer.valueOf(14), Integer.valueOf(55));
		keyMap.put(Integer.valueOf(15), Integer.valueOf(56));
		keyMap.put(Integer.valueOf(16), Integer.valueOf(57));
		keyMap.put(Integer.valueOf(29), Integer.valueOf(65));
		keyMap.put(Integer.valueOf(30), Integer.valueOf(66));
		keyMap.put(Integer.valueOf(31), Integer.valueOf(67));
		keyMap.put(Integer.valueOf(32), Integer.valueOf(68));
		keyMap.put(Integer.valueOf(33), Integer.valueOf(69));
		keyMap.put(Integer.valueOf(34), Integer.valueOf(70));
		keyMap.put(Integer.valueOf(35), Integer.valueOf(71));
		keyMap.put(Integer.valueOf(36), Integer.valueOf(72));
		keyMap.put(Integer.valueOf(37), Integer.valueOf(73));
		keyMap.put(Integer.valueOf(38), Integer.valueOf(74));
		keyMap.put(Integer.valueOf(39), Integer.valueOf(75));
		keyMap.put(Integer.valueOf(40), Integer.valueOf(76));
		keyMap.put(Integer.valueOf(41), Integer.valueOf(77));
		keyMap.put(Integer.valueOf(42), Integer.valueOf(78));
		keyMap.put(Integer.valueOf(43), Integer.valueOf(79));
		keyMap.put(Integer.valueOf(44), Integer.valueOf(80));
		keyMap.put(Integer.valueOf(45), Integer.valueOf(81));
		keyMap.put(Integer.valueOf(46), Integer.valueOf(82));
		keyMap.put(Integer.valueOf(47), Integer.valueOf(83));
		keyMap.put(Integer.valueOf(48), Integer.valueOf(84));
		keyMap.put(Integer.valueOf(49), Integer.valueOf(85));
		keyMap.put(Integer.valueOf(50), Integer.valueOf(86));
		keyMap.put(Integer.valueOf(51), Integer.valueOf(87));
		keyMap.put(Integer.valueOf(52), Integer.valueOf(88));
		keyMap.put(Integer.valueOf(53), Integer.valueOf(89));
		keyMap.put(Integer.valueOf(54), Integer.valueOf(90));
		// This run starts at 144 and sends 144 to 96, while 143 below maps to the value 144.
		keyMap.put(Integer.valueOf(144), Integer.valueOf(96));
		keyMap.put(Integer.valueOf(145), Integer.valueOf(97));
		keyMap.put(Integer.valueOf(146), Integer.valueOf(98));
		keyMap.put(Integer.valueOf(147), Integer.valueOf(99));
		keyMap.put(Integer.valueOf(148), Integer.valueOf(100));
		keyMap.put(Integer.valueOf(149), Integer.valueOf(101));
		keyMap.put(Integer.valueOf(150), Integer.valueOf(102));
		keyMap.put(Integer.valueOf(151), Integer.valueOf(103));
		keyMap.put(Integer.valueOf(152), Integer.valueOf(104));
		keyMap.put(Integer.valueOf(153), Integer.valueOf(105));
		// Each step of one in the input adds one to the output, so 136 gives 117.
		keyMap.put(Integer.valueOf(131), Integer.valueOf(112));
		keyMap.put(Integer.valueOf(132), Integer.valueOf(113));
		keyMap.put(Integer.valueOf(133), Integer.valueOf(114));
		keyMap.put(Integer.valueOf(134), Integer.valueOf(115));
		keyMap.put(Integer.valueOf(135), Integer.valueOf(116));
		keyMap.put(Integer.valueOf(136), Integer.valueOf(117));
		keyMap.put(Integer.valueOf(137), Integer.valueOf(118));
		keyMap.put(Integer.valueOf(138), Integer.valueOf(119));
		keyMap.put(Integer.valueOf(139), Integer.valueOf(120));
		keyMap.put(Integer.valueOf(140), Integer.valueOf(121));
		keyMap.put(Integer.valueOf(141), Integer.valueOf(122));
		keyMap.put(Integer.valueOf(142), Integer.valueOf(123));
		// 143 falls between the two runs and has its own entry; 116 also maps alone, to 145.
		keyMap.put(Integer.valueOf(143), Integer.valueOf(144));
		keyMap.put(Integer.valueOf(116), Integer.valueOf(145));
		// 59 and 60 give 160 and 161, 113 and 114 give 162 and 163, and 57 and 58 give 164 and
		// 165: three input pairs fill consecutive outputs.
		keyMap.put(Integer.valueOf(59), Integer.valueOf(160));
		keyMap.put(Integer.valueOf(60), Integer.valueOf(161));
		keyMap.put(Integer.valueOf(113), Integer.valueOf(162));
		keyMap.put(Integer.valueOf(114), Integer.valueOf(163));
		keyMap.put(Integer.valueOf(57), Integer.valueOf(164));
		keyMap.put(Integer.valueOf(58), Integer.valueOf(165));
	}
}
