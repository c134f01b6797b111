/*
 * Holds fixed values for the application: version and build strings, the XPI_VER label, a
 * development flag set to false, and product and vendor names with web addresses for the site,
 * shop, downloads, contact page, forum and manuals. Every member is a public static final literal
 * or a concatenation of literals. They are therefore compile-time constants, and the compiler
 * copies them into each class that uses them.
 */
package it.garlevan.app.queuemetrics;

public class CS {

	public static final String VERSION = "24.11.12";
	public static final String BUILD_N = "249"+" - 2025.11.20-15:37"+" - 7bebec488b9@rel_"+ "24_11" +"_m";
	
	
	public static final String XPI_VER = "CURRENT";
	public static final boolean DEVELOPEMENT = false; 
	
	
	
	public static final String QUEUEMETRICS = "QueueMetrics";
	public static final String QM_WEBSITE = "https://www.product.example";
	public static final String GARLEVAN = "Northwind";
	public static final String GARLEVAN_SA = "Northwind SA";
	public static final String GARLEVAN_WEBSITE  = "https://www.vendor.example";
	public static final String GARLEVAN_SHOP     = "https://shop.vendor.example";
	public static final String GARLEVAN_CH_THIRD_PARTY = "https://downloads.vendor.example/misc/third-party/"; 
	public static final String GARLEVAN_CH_CONTACT_US  = "https://www.vendor.example/contact-us.jsp";
	public static final String QM_FORUMS             = "https://forum.product.example/";
	public static final String QM_USER_MANUAL        = "https://docs.vendor.example/QueueMetrics/index.html";
	public static final String QM_USER_MANUAL_REPORT_DETAILS = "https://docs.vendor.example/QueueMetrics/050_ReportDetails.html";

	
}
