/*
 * Hands out Retrofit service proxies, built from RetrofitClient and held in static fields so
 * callers share one instance. Most getters create their proxy on first use and return the cached
 * one afterwards. The alert, message and user getters build a new proxy on every call, and the
 * test getter never caches at all. restartServices clears most cached fields, so the next getter
 * call rebuilds from whatever client RetrofitClient then returns. The pet, mobile and both generic
 * services are not cleared and keep the client they were first built with.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

public class ServiceGenerator {

    /**
     * Cached proxies; null means not built yet or cleared by restartServices.
     */
    private static AlertaEventoEstoyAquiService alertaEventoEstoyAquiService;
    private static ComandosRemotosService comandosRemotosService;
    private static DownloadFileService downloadService;
    private static EventoService eventoService;
    private static GenericService genericService;
    /**
     * Kept apart from genericService because it is built on getBaseClient rather than getClient,
     * so the two caches must not be swapped.
     */
    private static GenericService cleanGenericService;
    private static MessageService messageService;
    private static MovilService movilService;
    private static PetService petService;
    private static PollsService pollsService;
    private static RestService restService;
    private static UserService userService;

    public static ComandosRemotosService getComandosRemotosService() {
        if (comandosRemotosService == null) {
            comandosRemotosService = RetrofitClient.getClient().create(ComandosRemotosService.class);
        }
        return comandosRemotosService;
    }

    public static AlertaEventoEstoyAquiService getAlertaEventoEstoyAquiService() {
        // There is no null check here, so every call creates a new proxy from the current client
        // and overwrites the field.
        alertaEventoEstoyAquiService = RetrofitClient.getClient().create(AlertaEventoEstoyAquiService.class);
        return alertaEventoEstoyAquiService;
    }

    public static EventoService getEventoService() {
        if (eventoService == null) {
            eventoService = RetrofitClient.getClient().create(EventoService.class);
        }
        return eventoService;
    }

    public static MessageService getMessageService() {
        messageService = RetrofitClient.getClient().create(MessageService.class);
        return messageService;
    }

    public static UserService getUserService() {
        userService = RetrofitClient.getClient().create(UserService.class);
        return userService;
    }

    /**
     * Builds a throwaway client for the given ip and port on each call and caches nothing, so
     * probing a server leaves the shared proxies untouched.
     */
    public static TestIpPortService getTestIpPortService(String ip, String port) {
        return RetrofitClient.getTestClient(ip, port).create(TestIpPortService.class);
    }

    public static DownloadFileService getDownloadService() {
        if (downloadService == null) {
            // Built on getClient2, unlike the other cached services.
            downloadService = RetrofitClient.getClient2().create(DownloadFileService.class);
        }
        return downloadService;
    }

    public static RestService getRestService() {
        if (restService == null) {
            restService = RetrofitClient.getClient().create(RestService.class);
        }
        return restService;
    }

    /**
     * Call this after the client settings change; nulling these fields forces each one to be
     * rebuilt on its next access.
     */
    public static void restartServices() {
        comandosRemotosService = null;
        alertaEventoEstoyAquiService = null;
        eventoService = null;
        messageService = null;
        userService = null;
        pollsService = null;
        downloadService = null;
        restService = null;
    }

    public static PollsService getPollsService() {
        if (pollsService == null) {
            pollsService = RetrofitClient.getClient().create(PollsService.class);
        }
        return pollsService;
    }

    public static PetService getPetService() {
        if (petService == null) {
            petService = RetrofitClient.getClient().create(PetService.class);
        }
        return petService;
    }

    public static MovilService getMovilService() {
        if (movilService == null) {
            movilService = RetrofitClient.getClient().create(MovilService.class);
        }
        return movilService;
    }

    public static GenericService getGenericService() {
        if (genericService == null) {
            genericService = RetrofitClient.getClient().create(GenericService.class);
        }
        return genericService;
    }

    public static GenericService getCleanGenericService() {
    	if (cleanGenericService == null) {
			cleanGenericService = RetrofitClient.getBaseClient().create(GenericService.class);
		}
        return cleanGenericService;
    }
}
