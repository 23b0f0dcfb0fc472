// Stand-in for Google Analytics v4 HitBuilders: each builder collects its fields in a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {
		/**
		 * Keys here are plain names; the library's hit maps use its own parameter keys and carry a
		 * hit type, which this stub never sets.
		 */
		private Map<String, String> fields = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		protected T set(String name, Object value) {
			fields.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		/**
		 * The library parses the URL's campaign parameters into separate fields; this stub stores
		 * the whole URL under one key.
		 */
		public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
			return set("campaign_url", url);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		public EventBuilder setValue(long value) {
			return set("value", value);
		}
	}

	public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
		public ExceptionBuilder setDescription(String description) {
			return set("description", description);
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			return set("fatal", fatal);
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder setTransactionId(String id) {
			return set("transaction_id", id);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("revenue", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tax", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("shipping", shipping);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			return set("currency_code", currencyCode);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder setTransactionId(String id) {
			return set("transaction_id", id);
		}

		public ItemBuilder setName(String name) {
			return set("name", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("sku", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("category", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("price", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("quantity", quantity);
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			return set("currency_code", currencyCode);
		}
	}
}
