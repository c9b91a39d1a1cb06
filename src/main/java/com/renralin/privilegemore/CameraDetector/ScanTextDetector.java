/*
 * Pulls one field out of a block of recognised text, chosen by the integer type: 1 a 13-digit
 * number, 3 a first and last name after one of the nameCase prefixes, 4 a brand from brandCase,
 * and 5 and 6 a body number. Each branch returns the first match it accepts or an empty string,
 * and a returned match is also stored in a static field, so the latest results are shared by every
 * caller. checkBodyNumberToyota repeats the type-5 rewrite without its limits. The two instance
 * methods test whether text contains any keyword from bookCarCase or idCardCase.
 */
package com.renralin.privilegemore.CameraDetector;

import com.renralin.privilegemore.BaseActivity;

class ScanTextDetector {

    /**
     * Entry 1 is four characters long and the other two are three, so the name code skips 4 or 3
     * characters after a match and exempts entry 1 from the position check.
     */
    private static String[] nameCase = {"นาย", "น.ส.", "นาง"};
    /**
     * Entries are tried in array order, and a hit is always rewritten to start with "MR0", so
     * every spelling yields the same three-character head.
     */
    private static String[] bodyCase = {"MRO", "HRO", "MR0", "HR0", "MB0", "MBO", "NR0",
            "NRO", "NBO", "NB0", "HB0", "HBO"};
    /**
     * These static results are written by getTextFromPic when a field is extracted, and are shared
     * across all callers.
     */
    private static String IDCard = "";
    private static String NameCard = "";

    private static String carModer = "";
    private static String carBodyNumber = "";
    private String[] bookCarCase = {"รายการจด", "ทะเบียนรถ", "จดทะเบียน"};
    private String[] idCardCase = {"ประชาชน", "Thai National", "ID Card", "Identification"};
    /**
     * Array order decides ties: the first entry contained in the text wins, not the entry that
     * occurs earliest in the text.
     */
    private static String[] brandCase = {"TOYOTA", "HONDA", "NISSAN", "ISUZU", "ISU2U",
            "MITSUBISHI", "FORD", "MAZDA", "MA2DA", "CHEVROLET", "SUZUKI", "SU2UKI",
            "BENZ", "BMW", "LEXUS"};

    /**
     * Any type other than 1, 3, 4, 5 or 6, and any branch without a match, ends at the final
     * return of an empty string.
     */
    static String getTextFromPic(int type, String content) {
        if (type == 1) {

            //===========================Scan ID-Card=============================

            String mIdcardFix = content.substring(0, Math.min(180, content.length()));
            // Only the first 180 characters are searched, and whitespace is then removed so that
            // digits split by spaces or line breaks join into one run.
            content = mIdcardFix;
            content = content.replaceAll("\\s+", "");
            StringBuilder mnumberSB = new StringBuilder();
            char[] characters = content.toCharArray();
            for (int i = 0; i < content.length(); i++) {
                String charStr = Character.toString(characters[i]);

                // Each non-numeric character resets the run, so only 13 consecutive digits count;
                // the method returns as soon as the run reaches 13, so a longer run yields its
                // first 13 digits.
                if (BaseActivity.isNumeric(charStr)) {
                    mnumberSB.append(Character.toString(characters[i]));
                    int len = mnumberSB.length();
                    if (len == 13) {
                        IDCard = mnumberSB.toString();
                        if (BaseActivity.isTextNoEmpty(IDCard)) {
                            return IDCard;
                        } else {
                            return "";
                        }
                    }
                } else {
                    mnumberSB = new StringBuilder();
                }
            }
        } else if (type == 3) {

            //===========================Scan IDentity-Name=============================

            try {
                // The first prefix found ends the search with either a name or an empty string, so
                // later prefixes are not tried after that.
                for (int i = 0; i < nameCase.length; i++) {

                    int startIndexTextName = content.indexOf(nameCase[i]);
                    // For entries 0 and 2, a match past index 240 is kept only if a space or
                    // newline follows the prefix; otherwise it counts as not found and the next
                    // prefix is tried. If fewer than 7 characters follow, substring throws and the
                    // method ends with an empty string.
                    if (startIndexTextName > 240 && i != 1) {
                        String resultCut = content.substring(startIndexTextName + 3, startIndexTextName + 10);
                        if (!(resultCut.indexOf(" ") == 0)) {
                            if (!(resultCut.indexOf("\n") == 0)) {
                                startIndexTextName = -1;
                            }
                        }
                    }
                    if (startIndexTextName != -1) {
                        String firstName = "";
                        String LastName = "";
                        String result = "";
                        // Skips the prefix itself: 4 characters for entry 1 and 3 for the others.
                        if (i == 1) {
                            result = content.substring(startIndexTextName + 4);
                        } else {
                            result = content.substring(startIndexTextName + 3);
                        }
                        // One leading space, then one leading newline, are dropped so that the
                        // first name starts at index 0.
                        if (result.indexOf(" ") == 0) {
                            result = result.substring(1);
                        }
                        if (result.indexOf("\n") == 0) {
                            result = result.substring(1);
                        }

                        String mR1 = "";
                        int finFirstIndex = result.indexOf(" ");
                        int finFirstIndexN = result.indexOf("\n");
                        // The first name ends at the earlier of the first space and the first
                        // newline, and mR1 holds up to 19 characters after it; if either separator
                        // is missing, both stay empty. Example: "ab cd\nef" has its space at 2 and
                        // its newline at 5, giving firstName "ab" and mR1 "cd\nef".
                        if (finFirstIndex != -1 && finFirstIndexN != -1) {
                            if (finFirstIndex < finFirstIndexN) {
                                mR1 = result.substring(finFirstIndex + 1, Math.min(finFirstIndex + 20, result.length()));
                                firstName = result.substring(0, finFirstIndex);
                            } else {
                                mR1 = result.substring(finFirstIndexN + 1, Math.min(finFirstIndexN + 20, result.length()));
                                firstName = result.substring(0, finFirstIndexN);
                            }
                        } else {
                            mR1 = "";
                            firstName = "";
                        }
                        int lastIndex = mR1.indexOf(" ");
                        int lastIndexN = mR1.indexOf("\n");

                        // Continuing the example, mR1 "cd\nef" has no space and a newline at 2, so
                        // the lastIndex == -1 branch gives LastName "cd"; with neither separator,
                        // substring(0, -1) throws and LastName becomes empty.
                        if (lastIndex != -1 && lastIndexN != -1) {
                            if (lastIndex < lastIndexN) {
                                try {
                                    LastName = mR1.substring(0, lastIndex);
                                } catch (Exception mException) {
                                    mException.printStackTrace();
                                    LastName = "";
                                }
                            } else {
                                try {
                                    LastName = mR1.substring(0, lastIndexN);
                                } catch (Exception mException) {
                                    mException.printStackTrace();
                                    LastName = "";
                                }
                            }
                        } else if (lastIndex == -1) {
                            try {
                                LastName = mR1.substring(0, lastIndexN);
                            } catch (Exception mException) {
                                mException.printStackTrace();
                                LastName = "";
                            }
                        } else {
                            try {
                                LastName = mR1.substring(0, lastIndex);
                            } catch (Exception mException) {
                                mException.printStackTrace();
                                LastName = "";
                            }
                        }
                        // The surname is appended only when both parts are non-empty and not
                        // English by BaseActivity's tests; otherwise the first name stands alone.
                        if (BaseActivity.isTextNoEmpty(LastName) && !BaseActivity.isTextEnglish(LastName) &&
                                BaseActivity.isTextNoEmpty(firstName) && !BaseActivity.isTextEnglish(firstName)) {
                            NameCard = firstName + " " + LastName;
                        } else {
                            NameCard = firstName;
                        }
                        // A result shorter than 4 characters is rejected and also clears NameCard.
                        if (BaseActivity.isTextNoEmpty(NameCard) && !BaseActivity.isTextEnglish(NameCard)
                                && NameCard.length() >= 4) {
                            return NameCard;
                        } else {
                            NameCard = "";
                            return "";
                        }
                    }
                }
                return "";
            } catch (Exception mException) {
                // After the trace is printed, control falls through to the final empty return.
                mException.printStackTrace();
            }
        } else if (type == 4) {

            //===========================Scan Car-Brand=============================

            for (String mCaseBrand : brandCase) {
                if (content.contains(mCaseBrand)) {
                    // The first brand found is returned if it passes isTextEnglishAndNumber;
                    // otherwise the search stops with an empty string instead of trying later
                    // brands.
                    if (BaseActivity.isTextEnglishAndNumber(mCaseBrand)) {
                        carModer = mCaseBrand;
                        return carModer;
                    } else {
                        carModer = "";
                        return "";
                    }
                }
            }
        } else if (type == 5) {

            //===========================Scan Car-BodyNumber=============================

            String text = content.substring(0, content.length() / 2);
            // Only the first half of content is searched, with all whitespace removed.
            text = text.replaceAll("\\s+", "");
            for (String mCaseBody : bodyCase) {
                int startIndexTextBody = -1;
                if (text.contains(mCaseBody)) {
                    startIndexTextBody = text.indexOf(mCaseBody);
                    // Keeps up to 17 characters from the match and replaces the first three with
                    // "MR0". Example: a match at 10 in a 20-character text keeps 10 characters,
                    // giving "MR0" plus 7.
                    String mReulstTxt1 = "MR0" + text.substring(startIndexTextBody, Math.min(startIndexTextBody + 17, text.length())).substring(3);
                    if (BaseActivity.isTextEnglishAndNumber(mReulstTxt1)) {
                        carBodyNumber = mReulstTxt1;
                        return carBodyNumber;
                    } else {
                        carBodyNumber = "";
                        return "";
                    }
                }
            }
        } else if (type == 6) {

            //===========================Scan BookCar-BodyNumber=============================

            content = content.substring(0, content.length() / 2);
            // Only spaces are removed, because newlines mark where a candidate line starts and
            // ends.
            content = content.replace(" ", "");
            StringBuilder mnumberSB = new StringBuilder();
            String txt = null;
            String txt1 = "null";
            boolean checkData = false;
            for (int i = 0; i < content.length(); i++) {
                // At index 0 the previous character is taken to be the first character itself, so
                // the text's first line is never collected.
                if (i == 0) {
                    txt1 = String.valueOf(content.charAt(i));
                    txt = String.valueOf(content.charAt(i));
                } else {
                    txt1 = String.valueOf(content.charAt(i - 1));
                    txt = String.valueOf(content.charAt(i));
                }
                // Collecting starts only right after a newline and continues while characters pass
                // isTextBodyNumber or are a hyphen.
                if (txt1.equalsIgnoreCase("\n") || checkData) {
                    if (BaseActivity.isTextBodyNumber(txt) || txt.equalsIgnoreCase("-")) {
                        checkData = true;
                        mnumberSB.append(txt);
                    } else {
                        // A run is returned only if it ends at a newline with at least 13
                        // characters. Any other break, or reaching the end, discards it, and the
                        // rest of that line is skipped until the next newline.
                        if (checkData && txt.equalsIgnoreCase("\n")) {
                            int textPrepare = mnumberSB.length();
                            if (textPrepare > 12) {
                                carBodyNumber = String.valueOf(mnumberSB);
                                return carBodyNumber;
                            }
                        }
                        checkData = false;
                        mnumberSB = new StringBuilder();
                    }
                }

            }
        }

        return "";
    }

    //===========================Check Body Number CarBook=============================

    static String checkBodyNumberToyota(String text) {

        // Works like type 5, but on the whole text, with whitespace kept, no 17-character cap and
        // no character check.
        int startIndexTextBody = -1;
        for (String mCaseBody : bodyCase) {
            if (text.contains(mCaseBody)) {
                startIndexTextBody = text.indexOf(mCaseBody);
                String mReult1 = "MR0";
                return mReult1 + text.substring(startIndexTextBody).substring(3);
            }
        }
        return "";
    }


    boolean checkTextIsBookCar(String text) {
        // Returns true if any bookCarCase keyword appears anywhere in text; String.contains
        // matches case-sensitively.
        for (String aBookCarCase : bookCarCase) {
            if (text.contains(aBookCarCase)) {
                return true;
            }
        }
        return false;
    }

    boolean checkTextIsIDCard(String text) {
        // Same substring test, using the idCardCase keywords.
        for (String aIdCardCase : idCardCase) {
            if (text.contains(aIdCardCase)) {
                return true;
            }
        }
        return false;
    }
}
