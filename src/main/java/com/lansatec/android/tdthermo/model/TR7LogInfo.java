/*
 * Decodes one device log entry and turns its codes into text. The constructor reads an unsigned
 * 32-bit time from bytes 0–3, a category code from byte 4 and a detail code from byte 5.
 * getCategory, getMessage and localizedMessage then look these codes up in the tables of one
 * shared static TR7LogInfoMapHolder. isTR7A chooses between the TR-7xA system-message table and
 * the other one. LAN categories decode the detail code through a range check and its low nibble.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.utility.StuffBytes;

public class TR7LogInfo {
    /**
     * This holder is created once and shared by every entry, so its tables are built only once.
     */
    static final TR7LogInfoMapHolder mapHolder = new TR7LogInfoMapHolder();

    long unixTime;
    byte param1;
    byte param2;
    Boolean isTR7A;

    /**
     * msg must hold at least 6 bytes, or indexing byte 5 throws ArrayIndexOutOfBoundsException.
     */
    TR7LogInfo(byte[] msg, Boolean isTR7A) {
        this.unixTime = StuffBytes.toUInt32(msg, 0);
        this.param1 = msg[4];
        this.param2 = msg[5];
        this.isTR7A = isTR7A;
    }

    /**
     * An unknown category falls back to two hex digits and a dash, so 0x0B gives "0B-".
     */
    public String getCategory() {
        TR7LogInfoMapHolder map = mapHolder;
        if (map.categoryMap.containsKey(this.param1)) {
            return map.categoryMap.get(this.param1);
        } else {
            return String.format("%02X-", this.param1);
        }
    }

    /**
     * Categories 0x00 and 0x08 share the LAN lookup, 0x02 uses the event texts, 0x06 the system
     * texts for this model and 0x09 the user texts. Any other category, or a missing entry, yields
     * the detail code in hex, so 0x3C gives "3C-".
     */
    public String getMessage() {
        String text = "";
        switch (this.param1) {
            case 0x00:
                text = searchLanMessage();
                break;

            case 0x02:
                TR7LogInfoMapHolder map2 = mapHolder;
                if (map2.eventMessage.containsKey(this.param2)) {
                    text = map2.eventMessage.get(this.param2).message;
                }
                break;

            case 0x06:
                if (this.isTR7A) {
                    TR7LogInfoMapHolder map3 = mapHolder;
                    if (map3.systemMessage7xA.containsKey(this.param2)) {
                        text = map3.systemMessage7xA.get(this.param2).message;
                    }
                } else {
                    TR7LogInfoMapHolder map3 = mapHolder;
                    if (map3.systemMessage7wb.containsKey(this.param2)) {
                        text = map3.systemMessage7wb.get(this.param2).message;
                    }
                }
                break;

            case 0x08:
                text = searchLanMessage();
                break;

            case 0x09:
                TR7LogInfoMapHolder map5 = mapHolder;
                if (map5.userMessage.containsKey(this.param2)) {
                    text = map5.userMessage.get(this.param2).message;
                }
                break;
        }

        if (text.isEmpty()) {
            text = String.format("%02X-", this.param2);
        }

        return text;
    }

    /**
     * Detail codes that pass the first range check are used directly as lanMessage keys. The rest
     * are split by their high bits and looked up by their low nibble. The result is empty when
     * nothing matches, and getMessage then replaces it with the hex fallback.
     */
    public String searchLanMessage() {
        String s = "";

        if (this.param2 >= 0x00 && this.param2 <= 0x9F) {
            TR7LogInfoMapHolder map = mapHolder;
            if (map.lanMessage.containsKey(this.param2)) {
                s = map.lanMessage.get(this.param2).message;
            }

        } else {
            // Codes with the 0xA0 bits set use lanMessage2, and all others use lanMessage3, both
            // keyed by the low nibble. For example, 0xA3 looks up 3 in lanMessage2, and 0xC5 (0xC5
            // & 0xA0 is 0x80) looks up 5 in lanMessage3.
            if ((this.param2 & 0xA0) == 0xA0 || (this.param2 & 0xB0) == 0xB0) {
                byte value = (byte) (this.param2 & 0x0F);
                TR7LogInfoMapHolder map = mapHolder;
                if (map.lanMessage2.containsKey(value)) {
                    s = map.lanMessage2.get(value).message;
                }

            } else {
                byte value = (byte) (this.param2 & 0x0F);
                TR7LogInfoMapHolder map = mapHolder;
                if (map.lanMessage3.containsKey(value)) {
                    s = map.lanMessage3.get(value).message;
                }
            }
        }

        return s;
    }

    /**
     * Uses the same decoding as searchLanMessage but returns each entry's localized text, and an
     * empty string when nothing matches.
     */
    public String searchLanLocalizedMessage() {
        if (this.param2 >= 0x00 && this.param2 <= 0x9F) {
            TR7LogInfoMapHolder map = mapHolder;
            if (map.lanMessage.containsKey(this.param2)) {
                return map.lanMessage.get(this.param2).localizedMessage();
            }

        } else {
            if ((this.param2 & 0xA0) == 0xA0 || (this.param2 & 0xB0) == 0xB0) {
                byte value = (byte) (this.param2 & 0x0F);
                TR7LogInfoMapHolder map = mapHolder;
                if (map.lanMessage2.containsKey(value)) {
                    return map.lanMessage2.get(value).localizedMessage();
                }

            } else {
                byte value = (byte) (this.param2 & 0x0F);
                TR7LogInfoMapHolder map = mapHolder;
                if (map.lanMessage3.containsKey(value)) {
                    return map.lanMessage3.get(value).localizedMessage();
                }
            }
        }

        return "";
    }

    /**
     * Unlike getMessage, a code that matches nothing returns an empty string instead of the hex
     * form.
     */
    public String localizedMessage() {
        switch (this.param1) {
            case 0x00:
                return searchLanLocalizedMessage();

            case 0x02:
                TR7LogInfoMapHolder map2 = mapHolder;
                if (map2.eventMessage.containsKey(this.param2)) {
                    return map2.eventMessage.get(this.param2).localizedMessage();
                }
                // fall through
            case 0x06:
                // Reached for category 0x06, and also through the fall-through for a 0x02 code
                // missing from eventMessage, which is then looked up in the system tables.
                if (this.isTR7A) {
                    TR7LogInfoMapHolder map3 = mapHolder;
                    if (map3.systemMessage7xA.containsKey(this.param2)) {
                        return map3.systemMessage7xA.get(this.param2).localizedMessage();
                    }
                } else {
                    TR7LogInfoMapHolder map4 = mapHolder;
                    if (map4.systemMessage7wb.containsKey(this.param2)) {
                        return map4.systemMessage7wb.get(this.param2).localizedMessage();
                    }
                }
                break;

            case 0x08:
                return searchLanLocalizedMessage();

            // A missing user entry leaves the switch and ends with the empty result.
            case 0x09:
                TR7LogInfoMapHolder map5 = mapHolder;
                if (map5.userMessage.containsKey(this.param2)) {
                    return map5.userMessage.get(this.param2).localizedMessage();
                }
        }
        return "";
    }
}
