// Stand-in for the VIN parse engine: decodes a 17-character VIN by its standard layout (ISO 3779, North-American check digit).
package com.kernal.vinparseengine;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Accepts only a 17-character VIN of allowed letters and digits. It computes the weighted check
 * digit from each character's transliteration value, finds the country from the first character
 * and the model year from the tenth, and returns the results as name/value rows. The year is the
 * latest 30-year cycle that falls no later than next year.
 */
public class VinParseInfo {
    /** index % 10 is the transliteration value (digits are themselves; I, O, Q unused) */
    private static final String VALUES = "0123456789.ABCDEFGH..JKLMN.P.R..STUVWXYZ";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    /** 30-year cycle of model-year codes, A = 1980 / 2010 */
    private static final String YEARS = "ABCDEFGHJKLMNPRSTVWXY123456789";
    private static final String REGIONS = "L中国 J日本 K韩国 W德国 1美国 4美国 5美国 2加拿大 3墨西哥 S英国 V法国/西班牙 Z意大利 Y瑞典/芬兰";

    public VinParseInfo(Context context) {
    }

    /** @return name/value rows, or null when vin is not 17 characters of [A-HJ-NPR-Z0-9] */
    public List<HashMap<String, String>> getVinParseInfo(String devcode, String vin) {
        if (vin == null || !vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += VALUES.indexOf(vin.charAt(i)) % 10 * WEIGHTS[i];
        }
        char check = sum % 11 == 10 ? 'X' : (char) ('0' + sum % 11);
        String region = "未知";
        for (String entry : REGIONS.split(" ")) {
            if (entry.charAt(0) == vin.charAt(0)) {
                region = entry.substring(1);
            }
        }
        String year = "未知";
        int index = YEARS.indexOf(vin.charAt(9));
        if (index >= 0) {
            int y = 1980 + index;
            int latest = Calendar.getInstance().get(Calendar.YEAR) + 1;
            while (y + 30 <= latest) {
                y += 30;
            }
            year = y + "年";
        }
        List<HashMap<String, String>> rows = new ArrayList<>();
        addRow(rows, "VIN码", vin);
        addRow(rows, "制造厂识别代号(WMI)", vin.substring(0, 3));
        addRow(rows, "国家/地区", region);
        addRow(rows, "车辆说明部分(VDS)", vin.substring(3, 9));
        addRow(rows, "校验位", vin.charAt(8) == check ? vin.charAt(8) + " 正确" : vin.charAt(8) + " 错误(应为" + check + ")");
        addRow(rows, "车型年款", year);
        addRow(rows, "装配厂代码", String.valueOf(vin.charAt(10)));
        addRow(rows, "生产序号", vin.substring(11));
        return rows;
    }

    private static void addRow(List<HashMap<String, String>> rows, String name, String value) {
        HashMap<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("value", value);
        rows.add(row);
    }
}
