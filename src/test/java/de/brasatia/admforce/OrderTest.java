/*
 * Tests the order tab (index 3) and the order list tab (index 5): product rows, payment and
 * delivery choices, validation errors and what reaches the server's "orders" rows. The helper
 * orderTab first fixes a branch through TabScreenTest.fixBranch and then opens the order tab, and
 * quantity writes into a product row of tableLayout_salesproducts. The last test writes its own
 * sales_products.xml before an offline start to check that stored products are offered.
 */
package de.brasatia.admforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.SalesProducts;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.tab.TabBranche;
import de.brasatia.host.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.junit.Test;

public class OrderTest extends AppTest {
	/** Types a quantity into the product row, as the order tab builds it. */
	static void quantity(Activity order, int row, String qty) {
		// Row counts product rows from 0; child 2 of a row is the quantity EditText and child 1
		// the article label, and an empty string clears the field.
		LinearLayout rows = order.findViewById(R.id.tableLayout_salesproducts);
		((EditText) ((LinearLayout) rows.getChildAt(row)).getChildAt(2)).setText(qty);
	}

	static Activity orderTab(MainTabView tabs, String branch) {
		// Without a fixed branch saving is refused with error_branche_missing, as
		// orderChecksRefuseAndSendNothing shows.
		TabScreenTest.fixBranch(tabs, branch);
		return switchTab(tabs, 3);
	}

	@Test
	public void orderIsSentOneLinePerProductWithItsDelivery() {
		MainTabView tabs = openTabs("merch", "merch123");
		Activity order = orderTab(tabs, "1001");
		// Three product rows are offered for this branch.
		assertEquals(3, ((LinearLayout) order.findViewById(R.id.tableLayout_salesproducts)).getChildCount());

		quantity(order, 0, "20");
		tap(order, R.id.radio_salesproducts_payment_pre);
		tap(order, R.id.radio_salesproducts_shipment_yes);
		type(order, R.id.edit_address_name, "Elektro Sommer Lager");
		type(order, R.id.edit_address_street, "Hafenweg 2");
		type(order, R.id.edit_address_postcode, "10117");
		type(order, R.id.edit_address_city, "Berlin");
		// The comment contains double quotes; the sent row is expected to carry it with them
		// removed.
		type(order, R.id.editText_order_comment, "bitte \"schnell\"");
		tap(order, R.id.button_save_order);

		assertEquals("Die Daten wurden übertragen.", toast());
		assertTrue(currentTab(tabs) instanceof TabBranche);
		// One row per product is sent, three in all, although only the first got a quantity; the
		// second carries "0".
		assertEquals(3, server.rows("orders").size());
		Map<String, Object> line = server.rows("orders").get(0);
		assertEquals("20", String.valueOf(line.get("quantity")));
		// Branch number 1001 is sent as branche_id 11.
		assertEquals("11", String.valueOf(line.get("branche_id")));
		assertEquals("Hafenweg 2", line.get("delivery_street"));
		assertEquals("bitte schnell", line.get("order_comment"));
		assertEquals("0", String.valueOf(server.rows("orders").get(1).get("quantity")));
	}

	@Test
	public void orderStatusShowsSentGreenAndUnsentRed() {
		// A server order with a send_date is seeded so the list holds one already sent order next
		// to the one made here.
		Map<String, Object> sent = new HashMap<>();
		sent.put("auth_user_id", 1L);
		sent.put("order_no", 1L);
		sent.put("branche_number", "F-1002");
		sent.put("company", "Elektro Sommer");
		sent.put("update_date", "2024-05-01 09:00:00");
		sent.put("send_date", "2024-05-01 10:00:00");
		server.rows("orders").add(sent);
		MainTabView tabs = openTabs("merch", "merch123");
		Activity order = orderTab(tabs, "1001");
		quantity(order, 1, "3");
		tap(order, R.id.radio_salesproducts_payment_cod);
		tap(order, R.id.radio_salesproducts_shipment_no);
		tap(order, R.id.button_save_order);

		LinearLayout list = switchTab(tabs, 5).findViewById(R.id.tabOrdersLayout);

		// Child 0 is not checked; child 1 is the order just made, shown red, and child 2 the
		// seeded sent order, dark green #006400.
		assertEquals(3, list.getChildCount());
		TextView made = (TextView) list.getChildAt(1);
		assertTrue(made.getText().toString().startsWith("F-1001 - Elektro Sommer"));
		assertEquals(Color.RED, made.getCurrentTextColor());
		assertEquals(Color.parseColor("#006400"), ((TextView) list.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void orderChecksRefuseAndSendNothing() {
		MainTabView tabs = openTabs("merch", "merch123");
		// No branch is fixed here, so only the branch error is expected.
		Activity order = switchTab(tabs, 3);
		tap(order, R.id.button_save_order);
		assertTrue(toast().contains(order.getString(R.string.error_branche_missing)));

		order = orderTab(tabs, "1001");
		tap(order, R.id.button_save_order);
		String errors = toast();
		assertTrue(errors.contains(order.getString(R.string.error_sales_products_no_payment)));
		assertTrue(errors.contains(order.getString(R.string.error_one_order_needed)));
		assertTrue(errors.contains(order.getString(R.string.error_sales_products_no_shipping)));
		// With a branch fixed, payment, quantity and shipping errors come together in one toast
		// and the branch error is gone.
		assertFalse(errors.contains(order.getString(R.string.error_branche_missing)));

		quantity(order, 0, "15");
		quantity(order, 2, "");
		tap(order, R.id.radio_salesproducts_payment_credit);
		tap(order, R.id.radio_salesproducts_shipment_yes);
		type(order, R.id.edit_address_name, "Lager");
		tap(order, R.id.button_save_order);
		errors = toast();
		// The quantity error text is prefixed to each article number whose entry is rejected,
		// SIM-100 and POS-A1 here but not FLY-A5.
		String qty = order.getString(R.string.error_sales_products_article_qty);
		assertTrue(errors.contains(qty + "SIM-100"));
		assertTrue(errors.contains(qty + "POS-A1"));
		assertFalse(errors.contains(qty + "FLY-A5"));
		// Only a name is typed for the delivery address, so the address error stays; a quantity
		// was entered, so the one-order error is gone.
		assertTrue(errors.contains(order.getString(R.string.error_sales_products_address)));
		assertFalse(errors.contains(order.getString(R.string.error_one_order_needed)));
		// None of the refused saves may send an order row.
		assertTrue(server.rows("orders").isEmpty());
	}

	@Test
	public void productsKeptFromAnEarlierDayAreOfferedAfterAnOfflineStart() throws Exception {
		// Builds one SalesProducts entry, SIM-100 with VPE 10, as the only child of the root;
		// mkdirs is needed because the folder may not yet exist.
		SalesProducts kept = new SalesProducts(TabScreenTest.model());
		kept.setArticelno("SIM-100");
		kept.setVpe(10);
		Element root = new Element("sales_products");
		root.addContent(kept.getXML());
		new File(MainModel.PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(MainModel.PATH + "sales_products.xml")) {
			new XMLOutputter().output(new Document(root), out);
		}
		MainTabView tabs = TabScreenTest.openTabsOffline("merch", "merch123", R.id.usertype_merchandiser);
		// Back online only after the offline start, so branch 1001 can be looked up while the
		// offered products still come from the file: one row.
		Phone.setOnline(true);
		Activity order = orderTab(tabs, "1001");

		LinearLayout rows = order.findViewById(R.id.tableLayout_salesproducts);
		assertEquals(1, rows.getChildCount());
		assertTrue(((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("SIM-100"));
	}
}
