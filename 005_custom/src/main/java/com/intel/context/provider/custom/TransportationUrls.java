package com.intel.context.provider.custom;

final class TransportationUrls
{
    private static String baseUrl = "https://qa.api.example/cldqa";

    /** Points the transportation calls at another service, e.g. a stand-in on this machine. */
    static void setBaseUrl(final String url)
    {
        baseUrl = url;
    }

    public static String buildUrl(final String method)
    {
        // Every hyphen becomes a path separator: "a-b" yields "/transportation/a/b".
        return baseUrl + "/transportation/" + method.replaceAll("-", "/");
    }
}
