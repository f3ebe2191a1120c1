package de.brasatia.admforce.tab;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.brasatia.admforce.R;
import de.brasatia.admforce.data.MainModel;
import de.brasatia.admforce.data.SalesProducts;
import de.brasatia.admforce.data.VisitSalesProduct;
import de.brasatia.admforce.main.MainTabView;
import de.brasatia.admforce.main.SahdiaTabActivity;

import java.io.File;
import java.util.LinkedList;

/**
 * Diese Klasse stellt alle Methoden für den Tab "Bestellung" zur Verfügung.
 * 
 */
public class TabBrancheOrders extends SahdiaTabActivity {

	View products_layout;				// das Layout der Artikel allein
	View address_layout;				// Auffangcontainer für die Adressdaten
	LinkedList<SalesProducts> salesProducts;
	LinkedList<EditText> salesProductValues = new LinkedList<EditText>();
	
	LinkedList<VisitSalesProduct> visitSalesProducts = new LinkedList<VisitSalesProduct>();
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbrancheorders);
		this.setTitle("Bestellung");
		
		// Both this view and address_layout must exist in the layout; every later findViewById for
		// payment, shipment and the comment searches under products_layout.
		products_layout = findViewById(R.id.sales_products);
		address_layout = products_layout.findViewById(R.id.products_address_layout);
		
		salesProducts = mainModel.getSalesProducts();
		
		// Setzen des Handlers für den Button
		Button button_save_order = (Button) findViewById(R.id.button_save_order);
		button_save_order.setOnClickListener(new ButtonOnClickListener());
		
		loadData();
		
	}
	
	
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    mainModel.verifyStatus();
	    loadData();
	}
	
	/**
	 * Laden aller Daten, die abhängig von der aktuellen MainModel sind.
	 */
	private void loadData() {
	    
		LinearLayout layout = (LinearLayout) findViewById(R.id.sales_products);
	    layout.invalidate();
	    
	    // Die Artikeldaten dürfen nur bearbeitet werden, wenn gleichzeitig eine Filiale ausgewählt ist
	    if(mainModel.getBranche().getBranchesDetailsId() == 0) {
	    	// INVISIBLE keeps the layout's space. Without a selected branch (id 0), no product
	    	// rows are built.
	    	layout.setVisibility(View.INVISIBLE);
	    }
	    else {
	    	layout.setVisibility(View.VISIBLE);
	    	
	    	// Hinzufügen der Artikel nur, wenn diese auch bearbeitet werden können
	    	addProducts();
	    }
	}
	
	/**
	 * Jeder Artikel wird zu einer Zeile aus Bild, Beschreibung und Mengenfeld.
	 */
	public void addProducts() {
		
		LinearLayout tableLayout_salesproducts = (LinearLayout) products_layout.findViewById(R.id.tableLayout_salesproducts); 
		// Clearing both the rows and the field list keeps one field per product on each rebuild.
		// loadData runs in onCreate and again in onResume.
		tableLayout_salesproducts.removeAllViews();
		
		salesProductValues.clear();
		
		for (int j = 0; j < salesProducts.size(); j++) {
			// Erstellen einer neuen Zeile
			LinearLayout rowLayout = new LinearLayout(this);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// Hinzufügen des Bildes
			ImageView imageView = new ImageView(this);
			
			final float scale = this.getResources().getDisplayMetrics().density;
	        // Converts dp to pixels, with +0.5 to round. At density 2.0, 75 dp gives 150 px.
	        // Margins below are plain pixels and are not scaled.
	        int pixels = (int) (75 * scale + 0.5f);
			LinearLayout.LayoutParams llt_image = new LinearLayout.LayoutParams(pixels, pixels);
			llt_image.setMargins(0, 10, 0, 0);
			imageView.setLayoutParams(llt_image);
			File image = new File(MainModel.PATH + MainModel.PRODUCT_IMAGES + "/" + salesProducts.get(j).getImage());
			// If the image file is missing, the view stays empty but keeps its size, so rows still
			// line up.
			if(image.exists())
				imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
			rowLayout.addView(imageView);
			
			// Hinzufügen der Beschreibung
			TextView textView = new TextView(this);
			String description = salesProducts.get(j).getArticelno() + " (" + salesProducts.get(j).getEan() + " | VPE: " + salesProducts.get(j).getVpe() + ")<br>" + salesProducts.get(j).getDescription();
			pixels = (int) (180 * scale + 0.5f);
			LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(
					pixels, LayoutParams.WRAP_CONTENT);
			llt.setMargins(15, 0, 0, 0);
			textView.setLayoutParams(llt);
			// The description is parsed as HTML so the <br> breaks the line. Text from the product
			// fields is parsed as markup as well.
			textView.setText(Html.fromHtml(description));
			rowLayout.addView(textView);

			// Hinzufügen des Eingabefeldes
			EditText qty = new EditText(this);
			qty.setInputType(InputType.TYPE_CLASS_NUMBER);
			qty.setText("0");
			pixels = (int) (50 * scale + 0.5f);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					pixels, LayoutParams.WRAP_CONTENT);
			llp.setMargins(10, 40, 0, 0);
			qty.setLayoutParams(llp);
			rowLayout.addView(qty);
			salesProductValues.add(qty);
			
			// Anfügen der Zeile an den TableLayout
			tableLayout_salesproducts.addView(rowLayout);
		}
	}
	
	

	/**
	 * Dieser Handler wertet die Radiobuttons beim Versand aus.
	 * Das Adressfeld wird auch nur eingeblendet, wenn der Radiobutton "ja" ausgewählt ist.
	 * @param view	der Aufrufer des Handlers
	 */
	public void onRadioButtonClicked(View view) {
	    // Es muss sich bei dem Aufrufer um einen Radiobutton handeln.
	    if(view.getId() == R.id.radio_salesproducts_shipment_yes ||
	    		view.getId() == R.id.radio_salesproducts_shipment_no) {
	    	if(view.getId() == R.id.radio_salesproducts_shipment_yes) {
	    		// The address block is shown or hidden by its size rather than its visibility. A
	    		// 0x0 size collapses it, and reset uses the same method.
	    		address_layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	}
	    	else {
	    		address_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	    	}
	    }
	}
	
	
	/**
	 * Nachdem der Speicherbutton geklickt wurde, werden die Angaben geprüft und die Bestellung gespeichert.
	 */
	class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View viewParam) {

			if (viewParam.getId() == R.id.button_save_order) {
				String verify = verify();
				if(verify.equals("")) {
					save();
				}
				else {
					String message = "Fehler in den Bestelldaten:\n" + verify;
					Toast viewmsg = Toast.makeText(TabBrancheOrders.this,
							message, Toast.LENGTH_LONG);
					// Centres the toast, with its default offsets halved.
					viewmsg.setGravity(Gravity.CENTER, viewmsg.getXOffset() / 2,
							viewmsg.getYOffset() / 2);
					viewmsg.show();
				}
			} 
		}
	}
	
	/**
	 * Prüfung der Angaben. 
	 * @return Liefert eine lokalisierte Beschreibung der fehlenden Parameter
	 */
	public String verify() {
		
		String error = "";
		
		Resources res = getResources();
		
		// Wurde schon eine Filiale ausgewählt?
		if(mainModel.getBranche().getBranchesDetailsId() == 0) {
		    	error += res.getString(R.string.error_branche_missing) + "\r\n";
		}
		
		// Nachschauen, ob die Zahlungsbedingungen gesetzt sind
		RadioButton radio_cod = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_payment_cod);
		RadioButton radio_pre = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_payment_pre);
		RadioButton radio_cred = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_payment_credit);
		if(radio_cod.isChecked() == false && radio_pre.isChecked() == false && radio_cred.isChecked() == false)
			error += res.getString(R.string.error_sales_products_no_payment) + "\r\n";
		
		// Quantities are read by index: field i belongs to salesProducts.get(i) because
		// addProducts builds the fields in list order. Empty or non-numeric text throws, and the
		// catch reports it as a quantity error for that article.
		boolean oneOrderSet = false;
		for(int i=0;i<salesProductValues.size();i++) {
			try {
				int orderValue = Integer.valueOf(salesProductValues.get(i).getText().toString());
				// A quantity must be a multiple of the VPE. With VPE 6, 12 passes and 10 fails (10
				// % 6 = 4). A VPE of 0 throws ArithmeticException, which the catch also reports as
				// a quantity error.
				if(orderValue % salesProducts.get(i).getVpe() != 0) {
		    		error += res.getString(R.string.error_sales_products_article_qty) + salesProducts.get(i).getArticelno() + "\r\n";
				}
				if(orderValue > 0)
					oneOrderSet = true;
			}
			catch (Exception e) {
				error += res.getString(R.string.error_sales_products_article_qty) + salesProducts.get(i).getArticelno() + "\r\n";
			}
		}
		// At least one quantity must be above zero, even if every field is a valid multiple.
		if(oneOrderSet == false) {
			error += res.getString(R.string.error_one_order_needed) + "\r\n";
		}
		
		// Nachschauen, ob die Versandart gesetzt ist
		RadioButton radio_shipping_yes = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_shipment_yes);
		RadioButton radio_shipping_no = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_shipment_no);
		if(radio_shipping_yes.isChecked() == false && radio_shipping_no.isChecked() == false) {
			error += res.getString(R.string.error_sales_products_no_shipping) + "\r\n";
		}
		
		if(radio_shipping_yes.isChecked() == true) {
			// Sind alle Adressdaten gefüllt?
			EditText name = (EditText) address_layout.findViewById(R.id.edit_address_name);
			EditText street = (EditText) address_layout.findViewById(R.id.edit_address_street);
			EditText postcode = (EditText) address_layout.findViewById(R.id.edit_address_postcode);
			EditText city = (EditText) address_layout.findViewById(R.id.edit_address_city);
			if(name.getText().toString().trim().equals("") || street.getText().toString().trim().equals("") ||
					postcode.getText().toString().trim().equals("")  || city.getText().toString().trim().equals(""))
				error += res.getString(R.string.error_sales_products_address) + "\r\n";
		}
		
		// An empty string means no errors, which is what onClick tests. Each message ends with
		// "\r\n", so they stack as separate lines in the toast.
		return error;
	}
	
	
	
	/**
	 * Speichern der Bestellung mit allen Artikelmengen und Übertragen an den Server.
	 */
	public void save() {
		
		// Cleared first so repeated saves do not append the same rows again.
		getVisitSalesProducts().clear();
		
		// One entry is built per product row, including rows with quantity 0. Payment, delivery
		// address, comment and user are copied onto every entry. Parsing does not catch errors
		// here; it relies on verify having passed.
		for(int i = 0; i < salesProductValues.size(); i++) {
			
			int qty = Integer.valueOf(salesProductValues.get(i).getText().toString());
			
			// Erstellen einer Auflistung mit den der Filiale zugehörigen Artikeldaten 
			VisitSalesProduct visitSalesProduct = new VisitSalesProduct(mainModel);
			visitSalesProduct.setProduct_id(salesProducts.get(i).getId());
			visitSalesProduct.setArticelno(salesProducts.get(i).getArticelno());
			visitSalesProduct.setEan(salesProducts.get(i).getEan());
			visitSalesProduct.setDescription(salesProducts.get(i).getDescription());
			visitSalesProduct.setQuantity(qty);
			
			// Herausfinden, welches Radiopaymentbutton geklickt wurde
			RadioButton radio_cod = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_payment_cod);
			RadioButton radio_pre = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_payment_pre);
			RadioButton radio_cred = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_payment_credit);
			if(radio_cod.isChecked() == true)
				visitSalesProduct.setPayment(VisitSalesProduct.PAYMENT_TERMS[0]);
			if(radio_pre.isChecked() == true)
				visitSalesProduct.setPayment(VisitSalesProduct.PAYMENT_TERMS[1]);
			if(radio_cred.isChecked() == true)
				visitSalesProduct.setPayment(VisitSalesProduct.PAYMENT_TERMS[2]);
			
			// Herausfinden, ob die Lieferadressdaten gefüllt wurden
			RadioButton radio_shipping_yes = (RadioButton) products_layout.findViewById(R.id.radio_salesproducts_shipment_yes);
			if(radio_shipping_yes.isChecked() == true) {
				EditText name = (EditText) address_layout.findViewById(R.id.edit_address_name);
				EditText street = (EditText) address_layout.findViewById(R.id.edit_address_street);
				EditText postcode = (EditText) address_layout.findViewById(R.id.edit_address_postcode);
				EditText city = (EditText) address_layout.findViewById(R.id.edit_address_city);
				
				visitSalesProduct.setDelivery_name(name.getText().toString().trim());
				visitSalesProduct.setDelivery_street(street.getText().toString().trim());
				visitSalesProduct.setDelivery_postcode(postcode.getText().toString().trim());
				visitSalesProduct.setDelivery_city(city.getText().toString().trim());
			}
			
			EditText order_comment = (EditText) products_layout.findViewById(R.id.editText_order_comment);
			// Double quotes are stripped from the comment before it is stored.
			visitSalesProduct.setOrder_comment(order_comment.getText().toString().trim().replace("\"", ""));
			
			// Wer hat die Bestellung ausgelöst?
			visitSalesProduct.setUser_id(mainModel.getUser_2().getId());
			visitSalesProduct.setUser_name(mainModel.getUser_2().getUsername());
			
			
			getVisitSalesProducts().add(visitSalesProduct);
		}
		
		// Übertragen der Bestellung
		String message;
		// On failure nothing is reset and the inputs stay filled, so the user can press save
		// again.
		if(mainModel.addSalesProductsOnline(mainModel.getBranche(), getVisitSalesProducts()) == true) {
			message = "Die Daten wurden übertragen.";
			
			// Fehlerloses Speichern, daher Zurücksetzen der Bestellungen und das Tab "verlassen".
			reset();

			// Quantity fields are not cleared in reset; they return to "0" when onResume rebuilds
			// the rows.
			switchToBranche();
		}
		else {
			message = "Eine Übertragung ist nicht möglich, bitte prüfen Sie die Internetverbindung.";
		}
		
		Toast viewmsg = Toast.makeText(TabBrancheOrders.this,
				message, Toast.LENGTH_LONG);
		viewmsg.setGravity(Gravity.CENTER, viewmsg.getXOffset() / 2,
				viewmsg.getYOffset() / 2);
		viewmsg.show();
		
	}

	
	/**
	 * Setzen des View auf den Startzustand
	 */
	public void reset() {
		
		// Alle Radiobuttons löschen
		RadioGroup radio_salesproducts_payment = (RadioGroup) products_layout.findViewById(R.id.radio_salesproducts_payment);
		radio_salesproducts_payment.check(0);
		
		RadioGroup radio_salesproducts_shipment = (RadioGroup) products_layout.findViewById(R.id.radio_salesproducts_shipment);
		radio_salesproducts_shipment.check(0);
		
		// Adressdaten löschen
		((EditText) address_layout.findViewById(R.id.edit_address_name)).setText("");
		((EditText) address_layout.findViewById(R.id.edit_address_street)).setText("");
		((EditText) address_layout.findViewById(R.id.edit_address_postcode)).setText("");
		((EditText) address_layout.findViewById(R.id.edit_address_city)).setText("");
		address_layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

		// Kommentar löschen
		((EditText) products_layout.findViewById(R.id.editText_order_comment)).setText("");
	}
	
	/**
	 * Hinzufügen der ausgewählten Artikel in eine Liste.
	 * Wird dieser Artikel bereits mitgeführt, so wird der Eintrag überschrieben.
	 * @param product		das hinzuzufügende Produkt 
	 */
	public void addVisitSalesProducts(VisitSalesProduct product) {
		
		// Entries are matched by article number, and the new product is always appended at the
		// end.
		for(int i = 0; i < visitSalesProducts.size(); i++) {
			if(visitSalesProducts.get(i).getArticelno().equals(product.getArticelno())) {
				visitSalesProducts.remove(i);
			}
		}
		
		visitSalesProducts.add(product);
	}
	
	/**
	 * Liefert eine Liste aller ausgewählten Artikel.
	 * @return Liste aller ausgewählten Artikel
	 */
	public LinkedList<VisitSalesProduct> getVisitSalesProducts() {
		// Returns the field itself, not a copy; save clears and refills this same list.
		return visitSalesProducts;
	}
	
	/**
	 * Löschen der kompletten Artikelliste.
	 */
	public void clearVisitSalesProducts() {
		visitSalesProducts.clear();
	}
	
	/**
	 * The parent must be a MainTabView, otherwise the cast throws ClassCastException.
	 */
	private void switchToBranche() {
		((MainTabView) getParent()).switchTab(MainTabView.TAB_BRANCHE_INDEX);
	}
	
}
