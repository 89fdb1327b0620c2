package com.intel.context.provider.custom;

final class TransportationUrls
{
    private static String baseUrl = "https://qa.api.example/cldqa";
    public static String buildUrl(final String method)
    {
        // Every hyphen becomes a path separator: "a-b" yields "/transportation/a/b".
        return baseUrl + "/transportation/" + method.replaceAll("-", "/");
    }
}
