package za.co.lannelor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnore;

import za.co.lannelor.domain.Product;
import za.co.lannelor.downloaders.LannelorFileDownloader;

/**
 * LannelorPDF encapsulates a product in the application. Each object represents an issue/item of a product.
 * 
 */
public class LannelorPDF implements Comparable<LannelorPDF> {

	/** The PDF file as a {@link File} **/
	@JsonIgnore
	private File pdfFile;
	/** The Product ID of the {@link LannelorPDF} **/
	private String product_id;
	/** The title of the {@link LannelorPDF} **/
	private String title;
	/** The asset url of the {@link LannelorPDF} **/
	private String asset_url;
	/** The File size of the {@link LannelorPDF} **/
	private String asset_file_size;
	/** The SHA256 of the {@link LannelorPDF} **/
	private String asset_sha256;
	/** The Jacket Image of the {@link LannelorPDF} **/
	private String jacket_image;
	/** The Snap Preview URL of the {@link LannelorPDF} **/
	private String preview_url;
	/** The Jacket Image of the {@link LannelorPDF} **/
	private String preview_jacket_image;
	/** The Authors of the {@link LannelorPDF} **/
	private String authors;
	/** The Category of the {@link LannelorPDF} **/
	private String category;
	/** The Language of the {@link LannelorPDF} **/
	private String language;
	/** The Edition of the {@link LannelorPDF} **/
	private String edition;
	/** The Publisher of the {@link LannelorPDF} **/
	private String publisher;
	/** The Print Length of the {@link LannelorPDF} **/
	private String print_length;
	/** The Copyright of the {@link LannelorPDF} **/
	private String copyright;
	/** The Description of the {@link LannelorPDF} **/
	private String description;

	/** The Google Play price of the {@link LannelorPDF} **/
        private double google_price;

	/**
	 * Only one input to isShowPrice(). A purchased or entitled product shows no price even when
	 * this flag is true.
	 */
	private boolean paidProduct;

	/** Flag if search is enabled **/
	private boolean search_enabled;

	/** Set the double page mode for first page **/
	private boolean double_page_mode_on_first_page = false;

	/** type of magazine */
  private String magazine_type;

  /**
   * The stored flag alone. isPurchased() also counts a store entitlement.
   */
  private boolean purchased;

	/**
	 * Separate from product_id. equals() and compareTo() use only product_id.
	 */
	private int id;

	/**
	 * May be null. getIapId() then falls back to the product id.
	 */
	private String iapId;
	
	/**
	 * @return {File} of PDF file
	 */
	public File getPdfFile() {
		return this.pdfFile;
	}

	/**
	 * Set PDF file
	 * @param File of PDF file
	 */
	public void setPdfFile(File pdfFile) {
		this.pdfFile = pdfFile;
	}

	/**
	 * @return {String} of product ID
	 */
	public String getProduct_id() {
		return this.product_id;
	}

	/**
	 * Set product ID
	 * @param String {@link LannelorPDF} product ID
	 */
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	/**
	 * @return {String} of product title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Set title of product
	 * @param String title of product
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return {String} of {@link LannelorPDF} URL
	 */
	public String getAsset_url() {
		return asset_url;
	}

	/**
	 * Set URL of product
	 * @param String URL of product
	 */
	public void setAsset_url(String assetUrl) {
		this.asset_url = assetUrl;
	}

	/**
	 * @return {String} of {@link LannelorPDF} file size
	 */
	public String getAsset_file_size() {
		return this.asset_file_size;
	}

	/**
	 * Set Product file size
	 * @param String of Product file size
	 */
	public void setAsset_file_size(String assetFileSize) {
		this.asset_file_size = assetFileSize;
	}

	/**
	 * @return {String} of {@link LannelorPDF} sha256
	 */
	public String getAsset_sha256() {
		return this.asset_sha256;
	}

	/**
	 * Set Product SHA256
	 * @param String of Product SHA256
	 */
	public void setAsset_sha256(String assetSHA256) {
		this.asset_sha256 = assetSHA256;
	}

	/**
	 * @return {String} of {@link LannelorPDF} jacket image
	 */
	public String getJacket_image() {
		return this.jacket_image;
	}

	/**
	 * Set Product jacket image
	 * @param String of Product jacket image
	 */
	public void setJacket_image(String jacketImage) {
		this.jacket_image = jacketImage;
	}

	/**
	 * @return {String} of {@link LannelorPDF} preview URL
	 */
	public String getPreview_url() {
		return preview_url;
	}

	/**
	 * Set preview URL of Product
	 * @param String of preview URL of Product
	 */
	public void setPreview_url(String previewUrl) {
		this.preview_url = previewUrl;
	}

	/**
	 * @return {String} of {@link LannelorPDF} preview jacket image
	 */
	public String getPreview_jacket_image() {
		return this.preview_jacket_image;
	}

	/**
	 * Set preview Jacket image of Product
	 * @param String of preview jacket image of Product
	 */
	public void setPreview_jacket_image(String previewJacketImage) {
		this.preview_jacket_image = previewJacketImage;
	}

	/**
	 * @return {String} of {@link LannelorPDF} authors
	 */
	public String getAuthors() {
		return this.authors;
	}

	/**
	 * Set authors of product
	 * @param String of Product authors
	 */
	public void setAuthors(String authors) {
		this.authors = authors;
	}

	/**
	 * @return {String} of {@link LannelorPDF} category
	 */
	public String getCategory() {
		return this.category;
	}

	/**
	 * Set category of product
	 * @param String of Product category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return {String} of {@link LannelorPDF} language
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * Set language of product
	 * @param String of Product language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @return {String} of edition
	 */
	public String getEdition() {
		return this.edition;
	}

	/**
	 * Set the edition of product
	 * @param String of Product edition
	 */
	public void setEdition(String edition) {
		this.edition = edition;
	}

	/**
	 * @return {String} of {@link LannelorPDF} publisher
	 */
	public String getPublisher() {
		return this.publisher;
	}

	/**
	 * Set the publisher of product
	 * @param String of Product publisher
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @return {String} of {@link LannelorPDF} print length
	 */
	public String getPrint_length() {
		return this.print_length;
	}

	/**
	 * Set the print length of product
	 * @param String of Product print length
	 */
	public void setPrint_length(String print_length) {
		this.print_length = print_length;
	}

	/**
	 * @return {String} of {@link LannelorPDF} copyright
	 */
	public String getCopyright() {
		return this.copyright;
	}

	/**
	 * Set the copyright of product
	 * @param String of Product copyright
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * Query the "View first page as cover if in double-page mode" option for a product
	 * @return {boolean} of {@link LannelorPDF} double page mode on first page
	 */
	public boolean isDouble_page_mode_on_first_page() {
		return this.double_page_mode_on_first_page;
	}

	/**
	 * Set the double page mode for first page of product
	 * @param boolean
	 *            double_page_mode_on_first_page
	 */
	public void setDouble_page_mode_on_first_page(
			boolean double_page_mode_on_first_page) {
		this.double_page_mode_on_first_page = double_page_mode_on_first_page;
	}

	/**
	 * Query the search enable option for a product
	 * @return {boolean} of {@link LannelorPDF} search enabled
	 */
	public boolean isSearch_enabled() {
		return this.search_enabled;
	}

	/**
	 * Set the search enabled flag for a product
	 * @param boolean search_enabled
	 */
	public void setSearch_enabled(boolean search_enabled) {
		this.search_enabled = search_enabled;
	}

	/**
	 * Query the magazine type of product
	 * @return {String} of {@link LannelorPDF} magazine type
	 */
	public String getMagazine_type() {
		return this.magazine_type;
	}

	/**
	 * Set the magazine type of product
	 * @param {String} magazine_type
	 */
	public void setMagazine_type(String magazine_type) {
		this.magazine_type = magazine_type;
	}

	/**
	 * @return {String} of {@link LannelorPDF} description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Set the description of the product
	 * @param String
	 *            description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Query if a product is a paid product
	 * @return boolean of product paidProduct
	 */
	public boolean isPaidProduct() {
		return this.paidProduct;
	}

	/**
	 * Set if the Product is a paid product
	 * @param boolean paidProduct
	 */
	public void setPaidProduct(boolean paidProduct) {
		this.paidProduct = paidProduct;
	}

	/**
	 * @param pdf {@link LannelorPDF}
	 * @return int of comparison of items
	 */
	@Override
	public int compareTo(LannelorPDF pdf) {
		// Orders by product id, ignoring case. A null argument, or one with a null product id,
		// returns 1, so this item sorts after it. A null product id of this item sorts as an empty one.
		String otherProductId = pdf != null ? StringUtils.lowerCase(pdf.getProduct_id()) : null;
		return otherProductId == null ? 1 : StringUtils.defaultString(StringUtils.lowerCase(getProduct_id())).compareTo(otherProductId);
	}

	/**
	 * Looks up the downloaded file of this product and checks its size against
	 * the expected asset file size before assigning it as the PDF file. A file
	 * larger than expected is deleted and the product removed.
	 * @param {@link Context} of application 
	 */
	public void loadAssets(Context context) {
		LannelorFileDownloader downloader = new LannelorFileDownloader();

		// All downloaded products share this one directory, whatever their type.
		File dirPDF = new File(context.getFilesDir() + "/Downloads/PDFs");
		
		List<File> downloadedPDFFiles = downloader.findDownloadedFilesHelper(dirPDF);
		
		File pdfFile = null;

		// The extension is the text after the last dot of the asset URL. For example,
		// ".../book.epub" gives "epub". A URL with no dot yields the whole URL.
		String fileExt = getAsset_url().substring(getAsset_url().lastIndexOf(".") + 1);

		// A '/' in the title is replaced, so that the name can be compared with the downloaded
		// file names. For example, title "A/B" with extension "pdf" gives "Afs_B.pdf".
		String pdfFileName = (getTitle() + "." + fileExt).replaceAll("/", "fs_");
		
		if(downloadedPDFFiles!=null){
			for (File file : downloadedPDFFiles) {
				// Matches either the title plus extension or the bare title, ignoring case. The
				// first matching file wins.
				if(StringUtils.equalsIgnoreCase(file.getName(), pdfFileName) || StringUtils.equalsIgnoreCase(file.getName(), getTitle())){
					pdfFile = file;
					break;
				}
			}
		}

		if (pdfFile != null) {			

			long fileSize;

			try {
				// A null or non-numeric asset size throws here. The file is then accepted without
				// any size check, and the error is logged.
				fileSize = Long.valueOf(getAsset_file_size());
			}catch(Exception e) {
				setPdfFile(pdfFile);
				if(!StringUtils.isBlank(e.getMessage())){
					Log.e("LannelorPDF", getProduct_id() + "\t" + e.getMessage());
				}else{
					Log.e("LannelorPDF", getProduct_id() + "\tnull");
				}

				return;
			}

			try {
				// Only pdf and epub files are checked against the expected size. Any other
				// extension is accepted whatever its length.
				if ((!StringUtils.equals(fileExt, "pdf") && !StringUtils.equals(fileExt, "epub")) || pdfFile.length() == fileSize) { 

					// For epub and snap, the file is set only if its absolute path still exists.
					if (StringUtils.equals(fileExt, "epub") || StringUtils.equals(fileExt, "snap")) {
						File baseFile = new File(pdfFile.getAbsolutePath());

						if(baseFile.exists()) {
							setPdfFile(baseFile);
						}

					} else {

						setPdfFile(pdfFile);
					}
				} else if(fileSize == -1){
					setPdfFile(pdfFile);
				} else if(pdfFile.length() > fileSize && pdfFile.delete()){

					setPdfFile(null);

					Product.removeProduct(getProduct_id());

				} else if(pdfFile.isDirectory()){
					setPdfFile(pdfFile);
				}
			} catch (Exception e) {
				// Any failure while checking deletes the file. The PDF is cleared and the product
				// removed only when that delete succeeds.
				boolean deleted  = pdfFile.delete();

				if(deleted) {

					setPdfFile(null);

					Product.removeProduct(getProduct_id());
				}

				if(!StringUtils.isBlank(e.getMessage())){
					Log.e("LannelorPDF", getProduct_id() + "\t" + e.getMessage());
				}else{
					Log.e("LannelorPDF", getProduct_id() + "\tnull");
				}
			}
		}
	}

	/**
	 * @return true if we should show price information for this item
	 */
	public boolean isShowPrice() {
		// Price shows only in store mode, for a paid product that is neither purchased nor
		// entitled, and never in a LannelorViewer app.
		return LannelorApplication.getInstance().isStore() && isPaidProduct() && !isPurchased() && ! LannelorApplication.getInstance().isLannelorViewer();
	}

	/**
	 * @return {boolean} true if this product has been entitled by a user
	 */
	public boolean isEntitled() {
		return LannelorApplication.getInstance().getStoreManager().haveEntitledProduct(getProduct_id());
	}

	/**
	 * Determine if product has been purchased by a user
	 * @return boolean true if product purchased
	 */
	public boolean isPurchased() {
		// True if either the local flag is set or the store manager reports an entitlement for
		// this product id.
		return this.purchased || LannelorApplication.getInstance().getStoreManager().haveEntitledProduct(getProduct_id());
	}

	/**
	 * Set purchased flag on product.
	 * @param purchased of product purchased
	 */
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	/**
	 * @return {double} of google play price of product
	 */
	public double getGoogle_price() {
		return google_price;
	}

	/**
	 * Set Google price of product
	 * @param Google price of product
	 */
	public void setGoogle_price(double price) {
		google_price = price;
	}

	/**
	 * @return the In App Purchase ID, or the Product ID if none is set
	 */
	public String getIapId() {
		// Falls back to the product id when no IAP id was set.
		return this.iapId != null ? this.iapId : getProduct_id();
	}

	/**
	 * Set the In App Purchase ID of the Product
	 * @param iapId - the ID as defined in Google Play for the product
	 */
	public void setIapId(String iapId) {
		this.iapId = iapId;
	}

	/** @return the full In App Product ID generated by concatenating
	 * the ApplicationID with the Product ID
	 */
	public String getFullIapId() {
		String fullIapId;

		// A blank IAP id, after the product id fallback, gives null rather than a partial id.
		if (StringUtils.isBlank(this.getIapId())) {
			fullIapId = null;
		} else {
			String lowerCaseIapId = StringUtils.lowerCase(this.getIapId());
			if (StringUtils.isBlank(lowerCaseIapId)) {
				lowerCaseIapId = StringUtils.lowerCase(this.getProduct_id());
			}
			// For example, application id "app.id" with IAP id "Book1" gives "app.id.nciap.book1".
			// The IAP part is always lower-cased.
			fullIapId = LannelorApplication.getInstance().getApplicationId() + ".nciap." + lowerCaseIapId;
		}

		return fullIapId;
	}

	/**
	 * Returns true if the product_id is the same
	 * @param pdf {@link LannelorPDF}
	 * @return true if the object is the same as the object argument; false otherwise.
	 */
	@Override
	public boolean equals(Object pdf) {
		// Two products are equal when their product ids match, ignoring case.
		return StringUtils.equalsIgnoreCase(getProduct_id(), ((LannelorPDF)pdf).getProduct_id());
	}

	/** Hashes the product id, ignoring case, as equals() compares it */
	@Override
	public int hashCode() {
		return StringUtils.defaultString(getProduct_id()).toLowerCase(Locale.ENGLISH).hashCode();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
