package com.renlevel.jobqa.parsers;

import com.renlevel.jobqa.model.Pack;
import com.renlevel.jobqa.model.Packs;

import java.util.List;

/**
 * Changes the given packs in place, so running it twice would lower each price twice.
 */
public class PackPostUpdate {
	
	public static void postUpdate(Packs inputPacks, String priceFormatString, String priceWithOnlyAndCountFormatString, String priceAndCountFormatString) {
        float finalMedianCostPerQuestion = 0.0f;
        float totalPrice = 0.0f;
        int totalQuestions = 0;

        // Loop through the packs list and lower the prices by one cent
        List<Pack> packs = inputPacks.getPacks();
        for (Pack pack:packs) {
            // Prices of one cent or less stay as they are.
            if (pack.getPackPrice() > 0.01) {
                pack.setPackPrice(pack.getPackPrice() - 0.01f);
            }

            // Sum the prices and question counts of packs with non-negative values
            if ((pack.getPackPrice() >= 0.0f) && (pack.getXMLQuestionsCount() >= 0)) {
                totalPrice += pack.getPackPrice();
                totalQuestions += pack.getXMLQuestionsCount();
            }
        }

        // Calculate the average cost per question
        if (totalQuestions > 0) {
            // For example, 4.99 for 10 questions plus 1.99 for 2 gives 6.98/12, about 0.58. When
            // there are no questions the value stays 0, so no pack counts as cheaper.
            finalMedianCostPerQuestion = totalPrice/totalQuestions;
        }

        // Now step through again and update all pack names to match their prices and counts
        for (Pack pack:packs) {
            // Now based whether the pack is empty/full adjust the string data
            if (pack.getXMLQuestionsCount() <= 0) {
                // The format string gets name then price. The two below get name, price, then
                // count.
                pack.setNameForPurchaseDialog(String.format(priceFormatString,
                        pack.getName(),
                        pack.getPackPrice()));
            } else {
                // Now check if this pack is a better economy
                if ((pack.getPackPrice()/pack.getXMLQuestionsCount()) < finalMedianCostPerQuestion) {
                    pack.setNameForPurchaseDialog(String.format(priceWithOnlyAndCountFormatString,
                            pack.getName(),
                            pack.getPackPrice(),
                            pack.getXMLQuestionsCount()));
                } else {
                    pack.setNameForPurchaseDialog(String.format(priceAndCountFormatString,
                            pack.getName(),
                            pack.getPackPrice(),
                            pack.getXMLQuestionsCount()));
                }
            }
        }
	}
	

}
