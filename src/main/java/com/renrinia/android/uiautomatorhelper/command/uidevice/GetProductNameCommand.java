/*
 * Constructs the product-name query: a MSG_GET_PRODUCT_NAME request and a matching response, both
 * keyed by the id the superclass assigns.
 */
package com.renrinia.android.uiautomatorhelper.command.uidevice;

import com.renrinia.android.uiautomatorhelper.UiAutomatorHelperService;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandRequest;
import com.renrinia.android.uiautomatorhelper.command.SimpleCommandResponse;
import com.renrinia.android.uiautomatorhelper.command.UiAutomatorHelperCommand;

public class GetProductNameCommand extends UiAutomatorHelperCommand {
    public static final String CMD_NAME = "getProductName";

    public static final String ARG_PRODUCT_NAME = "productName";

    public GetProductNameCommand() {
        super();
        // Putting the same id on both objects keeps the pair linked.
        int id = getId();
        setCommandRequest(new SimpleCommandRequest(id, CMD_NAME, UiAutomatorHelperService.MSG_GET_PRODUCT_NAME));
        setCommandResponse(new SimpleCommandResponse(id, CMD_NAME));
    }
}
