package com.fendavel.network.exception

import java.io.IOException

/** An error whose message comes from the backend and is shown as it is. */
class MessageErrorException(message: String?) : IOException(message)

/** The backend ended this session: the app logs out. */
class ForceLogoutException(message: String?) : IOException(message)

/** The backend could not be reached. */
class NoInternetException(cause: Throwable? = null) : IOException("Tidak ada koneksi internet", cause)
