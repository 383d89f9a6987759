// Stand-in for Google Play Billing's request parameters, written for this project, not the vendor's code.
package com.android.billingclient.api

class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {
    class Product private constructor(internal val productId: String, internal val productType: String) {
        class Builder internal constructor() {
            private var id = ""
            private var type = ""
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            /**
             * Unlike Play Billing, build() here accepts an unset id or type, which stays empty,
             * instead of throwing.
             */
            fun build() = Product(id, type)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var list = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { list = productList }
        fun build() = QueryProductDetailsParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(internal val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails) {
        class Builder internal constructor() {
            private lateinit var details: ProductDetails
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            /**
             * The offer token is ignored here, so subscriptions need none, while Play Billing
             * requires one for them.
             */
            fun setOfferToken(offerToken: String) = this
            fun build() = ProductDetailsParams(details)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var list = emptyList<ProductDetailsParams>()
        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>) =
            apply { list = productDetailsParamsList }
        /**
         * An empty list is accepted here, while Play Billing's build() throws for it.
         */
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(internal val productType: String) {
    class Builder internal constructor() {
        private var type = ""
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchasesParams(type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
