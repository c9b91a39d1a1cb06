/*
 * Extracts one field from OCR text read off a card: when deo is 1 it returns the first run of 13
 * consecutive digits, and when deo is 3 it returns a name that follows one of the title prefixes
 * in nameCase. Calls are independent, except that the last ID and name found are also kept in the
 * static fields IDCard and NameCard. An empty string means nothing usable was found, including
 * when deo has any other value or parsing throws.
 */
package com.renralin.toyotabooking.CameraDetector;

import com.renralin.toyotabooking.BookingBaseActivity;

import org.codehaus.plexus.util.StringUtils;

class ScanTextDetector {

    private static String nameCase[] = {"นาย", "น.ส.", "นาง"};
    /**
     * Holds the last 13-digit run found; it is overwritten on each successful ID scan.
     */
    private static String IDCard ="";
    /**
     * Holds the last name result; it is reset to empty whenever a found name is rejected.
     */
    private static String NameCard="";
    static String getTextFromPic(int deo, String textFromCard) {
        int mo1;
        if (deo == 1) {
            mo1 = 180;
            // Only the first 180 characters are searched, and whitespace is removed afterward, so
            // digits split by spaces still join: "1 2345 67890 12 3" becomes "1234567890123".
            textFromCard = textFromCard.substring(0, Math.min(mo1, textFromCard.length()));
            textFromCard = textFromCard.replaceAll("\\s+", "");
            char charCard[] = textFromCard.toCharArray();
            StringBuilder card = new StringBuilder();
            // The ID number is the first run of 13 consecutive digits
            for (int i = 0; i < textFromCard.length(); i++) {
                if (StringUtils.isNumeric(Character.toString(charCard[i]))) {
                    card.append(Character.toString(charCard[i]));
                    if (card.length() == 13) {
                        IDCard = card.toString();
                        if (BookingBaseActivity.isTextNoEmpty(IDCard)) {
                            return IDCard;
                        } else {
                            return "";
                        }

                    }
                } else {
                    // Any non-digit restarts the run, so for "12a3…" only the digits after the "a"
                    // can count.
                    card = new StringBuilder();
                }
            }
        }else if(deo==3) {
            try {
                // Titles are tried in array order, and the first title whose match is kept decides
                // the result, because every path inside a kept match returns.
                for (int i = 0; i < (nameCase.length); i++) {
                    mo1 = textFromCard.indexOf(nameCase[i]);
                    // A match past index 240 for the two three-character titles is kept only when
                    // a space or newline follows the title directly; otherwise mo1 becomes -1 and
                    // the next title is tried.
                    if (mo1 > 240&&i!=1) {
                        String mmmsa = textFromCard.substring(mo1 + 3,mo1 + 10);
                        if(mmmsa.indexOf(" ")!=0&&mmmsa.indexOf("\n")!=0){
                            mo1=-1;
                        }


                    }

                    if (mo1 != -1) {
                        String mm="";
                        // Skip the title prefix ("น.ส." is one character longer)
                        if(i==1){
                            mm = textFromCard.substring(mo1 + 4);
                        }else{
                            mm = textFromCard.substring(mo1 + 3);
                        }
                        String names="",name2="",nameA = "";
                        // Drops one leading space and then one leading newline, so nameA starts at
                        // the first name's first character.
                        if(mm.indexOf(" ")==0){
                            mm = mm.substring(1);
                        }if(mm.indexOf("\n")==0){
                            mm = mm.substring(1);
                        }
                        int mSpace = mm.indexOf(" ");
                        int mNewLine = mm.indexOf("\n");
                        // For mm = "สมชาย ใจดี\n", mSpace is 5, nameA is "สมชาย" and names spans
                        // at most indexes 6 to 25. Both a space and a newline must be present or the name
                        // stays empty. With fewer than 19 characters after the delimiter,
                        // names takes only the characters that remain.
                        if(mSpace!=-1&&mNewLine!=-1){
                            if(mSpace<mNewLine){
                                names =  mm.substring(mSpace + 1, Math.min(mSpace + 20, mm.length()));
                                nameA = mm.substring(0,mSpace);
                            }else{
                                names =  mm.substring(mNewLine + 1, Math.min(mNewLine + 20, mm.length()));
                                nameA = mm.substring(0,mNewLine);
                            }
                        }else{
                            names ="";
                            nameA = "";
                        }
                        mSpace = names.indexOf(" ");
                        mNewLine = names.indexOf("\n");
                        if(mSpace!=-1&&mNewLine!=-1){
                            if(mSpace<mNewLine){
                                try {
                                    name2 = names.substring(0,mSpace);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    name2 = "";
                                }

                            }else{
                                try {
                                    name2 = names.substring(0,mNewLine);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    name2 = "";
                                }
                            }
                        }else{
                            // At most one delimiter was found here; with neither, substring(0, -1)
                            // throws and the catch leaves name2 empty, so a surname is used only
                            // when a space or newline ends it within names.
                            if(mSpace==-1){
                                try {
                                    name2 = names.substring(0,mNewLine);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    name2 = "";
                                }
                            }else{
                                try {
                                    name2 = names.substring(0,mSpace);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    name2 = "";
                                }
                            }
                        }
                        // The surname is appended only when both parts are non-empty and not
                        // English according to the helpers; otherwise the first name stands alone.
                        if(BookingBaseActivity.isTextNoEmpty(name2)&&!BookingBaseActivity.isTextEnglish(name2)&&BookingBaseActivity.isTextNoEmpty(nameA)&&!BookingBaseActivity.isTextEnglish(nameA)){
                            NameCard = nameA+" "+name2;
                        }else{
                            NameCard = nameA;
                        }
                        if (BookingBaseActivity.isTextNoEmpty(NameCard)&&!BookingBaseActivity.isTextEnglish(NameCard)) {
                            // Results shorter than four characters are treated as noise and
                            // cleared.
                            if(NameCard.length()<4){
                                NameCard = "";
                                return "";
                            }else{
                                return NameCard;
                            }
                        } else {
                            NameCard = "";
                            return "";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when deo is neither 1 nor 3, when no 13-digit run exists, when no title matches,
        // or when an exception was caught.
        return "";
    }
}
