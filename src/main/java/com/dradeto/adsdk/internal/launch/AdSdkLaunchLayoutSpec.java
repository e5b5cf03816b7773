/*
 * Builds the text for the launch screen footer from the software name, owner and registration
 * number.
 */
package com.dradeto.adsdk.internal.launch;

import com.dradeto.adsdk.internal.util.ValueUtils;

public final class AdSdkLaunchLayoutSpec {
  private AdSdkLaunchLayoutSpec() {
  }

  public static String[] footerInfoLines(String softwareName,
                                         String author,
                                         String registrationNo) {
    String[] lines = new String[2];
    // The first entry holds an embedded newline, so two lines of display come from index 0 and one
    // line from index 1. Each input passes through ValueUtils.trimToEmpty first.
    lines[0] = "软件名称：《" + ValueUtils.trimToEmpty(softwareName)
        + "》\n著作权人：" + ValueUtils.trimToEmpty(author);
    lines[1] = "著作权登记号：" + ValueUtils.trimToEmpty(registrationNo);
    return lines;
  }
}
