/* Stand-in for the in-app billing helper com.android.vending.util (not served by any registry here): a billing service, so a plain stand-in that answers unpaid. Setup succeeds; a purchase never does. */
package com.android.vending.util;

/** What a finished purchase would hold; no purchase finishes here. */
public class Purchase {
}
