package snr.keikopos.models

data class SupplierModel(val kodeSupplier: String, val namaSupplier: String)

data class CustomerModel(val kodeCustomer: String, val namaCustomer: String)

data class v_BarangModel(val kodeBarang: String, val namaBarang: String)
